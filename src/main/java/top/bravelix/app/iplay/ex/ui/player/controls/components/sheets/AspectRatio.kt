/*
 * Pairs a display label with a numeric ratio and flags custom entries.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

data class AspectRatio(
    val label: String,
    val ratio: Double,
    val isCustom: Boolean = false
)
