package top.bravelix.app.iplay.ex.ui.player.controls.components.panels

/**
 * An ARGB colour as mpv writes colours, "#AARRGGBB".
 */
fun Int.toColorHexString(): String = String.format("#%08X", this)
