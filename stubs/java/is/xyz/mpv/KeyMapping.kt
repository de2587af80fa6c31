// Stand-in for mpv-android's is.xyz.mpv.keyMapping (the library ships with native code no
// registry here serves): Android key codes to mpv key names.
package `is`.xyz.mpv

import android.view.KeyEvent

val keyMapping: Map<Int, String> = mapOf(
    KeyEvent.KEYCODE_DPAD_UP to "UP",
    KeyEvent.KEYCODE_DPAD_DOWN to "DOWN",
    KeyEvent.KEYCODE_DPAD_LEFT to "LEFT",
    KeyEvent.KEYCODE_DPAD_RIGHT to "RIGHT",
    KeyEvent.KEYCODE_DPAD_CENTER to "ENTER",
    KeyEvent.KEYCODE_ENTER to "ENTER",
    KeyEvent.KEYCODE_SPACE to "SPACE",
    KeyEvent.KEYCODE_TAB to "TAB",
    KeyEvent.KEYCODE_DEL to "BS",
    KeyEvent.KEYCODE_FORWARD_DEL to "DEL",
    KeyEvent.KEYCODE_INSERT to "INS",
    KeyEvent.KEYCODE_MOVE_HOME to "HOME",
    KeyEvent.KEYCODE_MOVE_END to "END",
    KeyEvent.KEYCODE_PAGE_UP to "PGUP",
    KeyEvent.KEYCODE_PAGE_DOWN to "PGDWN",
    KeyEvent.KEYCODE_ESCAPE to "ESC",
    KeyEvent.KEYCODE_MEDIA_PLAY to "PLAY",
    KeyEvent.KEYCODE_MEDIA_PAUSE to "PAUSE",
    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE to "PLAYPAUSE",
    KeyEvent.KEYCODE_MEDIA_STOP to "STOP",
    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD to "FORWARD",
    KeyEvent.KEYCODE_MEDIA_REWIND to "REWIND",
    KeyEvent.KEYCODE_MEDIA_NEXT to "NEXT",
    KeyEvent.KEYCODE_MEDIA_PREVIOUS to "PREV",
    KeyEvent.KEYCODE_VOLUME_UP to "VOLUME_UP",
    KeyEvent.KEYCODE_VOLUME_DOWN to "VOLUME_DOWN",
    KeyEvent.KEYCODE_VOLUME_MUTE to "MUTE",
) + (1..12).associate { (KeyEvent.KEYCODE_F1 + it - 1) to "F$it" }
