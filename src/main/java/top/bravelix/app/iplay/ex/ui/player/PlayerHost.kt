/*
 * Declares what a player binding needs from its host: the context, window, content resolver,
 * player, window manager, insets controller and audio manager, which implementers must supply.
 */
package top.bravelix.app.iplay.ex.ui.player

import android.content.ContentResolver
import android.content.Context
import android.media.AudioManager
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowInsetsControllerCompat
import top.bravelix.app.iplay.view.player.Player

/**
 * Abstraction for the current player binding context.
 */
interface PlayerHost {
    val context: Context
    val hostWindow: Window
    val hostContentResolver: ContentResolver
    val player: Player

    /**
     * Declared as var, so implementers must support both reading and setting the host's requested
     * orientation.
     */
    var hostRequestedOrientation: Int
    val windowInsetsController: WindowInsetsControllerCompat
    val hostWindowManager: WindowManager
    val audioManager: AudioManager
}
