/*
 * Holds a screen's device type, orientation, size and density, and sorts its width into three
 * classes.
 */
package top.bravelix.app.iplay.ex.ui.page.home

data class DeviceConfig(
    val type: DeviceType,
    val orientation: ScreenOrientation,
    val screenWidthDp: Int,
    val screenHeightDp: Int,
    val density: Float
) {
    /**
     * The three width ranges cover every Int without overlap: 599 is compact, 600 and 839 are
     * medium, and 840 is expanded.
     */
    val isCompact: Boolean get() = screenWidthDp < 600
    val isMedium: Boolean get() = screenWidthDp in 600..839
    val isExpanded: Boolean get() = screenWidthDp >= 840
    val isLandscape: Boolean get() = orientation == ScreenOrientation.Landscape
    val isPortrait: Boolean get() = orientation == ScreenOrientation.Portrait
}
