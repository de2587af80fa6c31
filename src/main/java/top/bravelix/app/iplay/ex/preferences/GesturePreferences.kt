package top.bravelix.app.iplay.ex.preferences

import androidx.annotation.StringRes
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore

class GesturePreferences(store: PreferenceStore) {
    // Seconds one double tap seeks.
    val doubleTapToSeekDuration = store.getInt("gesture_double_tap_seek_duration", 10)
    // Width of each side region, in percent of the player's width.
    val doubleTapSeekAreaWidth = store.getInt("gesture_double_tap_seek_area_width", 35)
    val leftSingleActionGesture = store.getEnum("gesture_double_tap_left", SingleActionGesture.Seek)
    val centerSingleActionGesture = store.getEnum("gesture_double_tap_center", SingleActionGesture.PlayPause)
    val rightSingleActionGesture = store.getEnum("gesture_double_tap_right", SingleActionGesture.Seek)
    // A single tap in the center acts as the center double tap would; the controls then toggle from the sides.
    val useSingleTapForCenter = store.getBoolean("gesture_use_single_tap_for_center", false)

    // What the media keys (headset, notification) do in the player.
    val mediaPreviousGesture = store.getEnum("gesture_media_previous", SingleActionGesture.Seek)
    val mediaPlayGesture = store.getEnum("gesture_media_play", SingleActionGesture.PlayPause)
    val mediaNextGesture = store.getEnum("gesture_media_next", SingleActionGesture.Seek)

    // In the video lists, a tap on a thumbnail selects the item instead of playing it.
    val tapThumbnailToSelect = store.getBoolean("gesture_tap_thumbnail_to_select", false)
}

/** What one tap gesture or media key does. */
enum class SingleActionGesture(@StringRes val titleRes: Int) {
    None(R.string.pref_gesture_double_tap_none),
    Seek(R.string.pref_gesture_double_tap_seek),
    PlayPause(R.string.pref_gesture_double_tap_play),
    // Runs the key binding set for it in input.conf.
    Custom(R.string.pref_gesture_double_tap_custom),
}
