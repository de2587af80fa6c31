package top.bravelix.app.iplay.ex.ui.player

import android.content.pm.ActivityInfo
import top.bravelix.app.iplay.ex.preferences.PlayerOrientation

/**
 * Turns the player's window as the orientation setting says. [PlayerOrientation.Video] follows the
 * shape of the open file's picture, and leaves the window as it is while no size is known.
 */
internal fun PlayerHost.applyOrientation(orientation: PlayerOrientation) {
    hostRequestedOrientation = when (orientation) {
        PlayerOrientation.Free -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        PlayerOrientation.Video -> {
            val width = player.property("width")?.toIntOrNull() ?: 0
            val height = player.property("height")?.toIntOrNull() ?: 0
            when {
                width <= 0 || height <= 0 -> hostRequestedOrientation
                width >= height -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }
        PlayerOrientation.Portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        PlayerOrientation.ReversePortrait -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        PlayerOrientation.SensorPortrait -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        PlayerOrientation.Landscape -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        PlayerOrientation.ReverseLandscape -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        PlayerOrientation.SensorLandscape -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }
}
