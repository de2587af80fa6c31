/*
 * Names three gesture kinds: horizontal seek, brightness and volume.
 */
package top.bravelix.app.iplay.ex.ui.player.controls

enum class GestureType {
    HORIZONTAL_SEEK, BRIGHTNESS, VOLUME
}
