package top.bravelix.app.iplay.ex.ui.page.episode.components

// Helper data class to track configuration changes
internal data class ConfigurationState(
    val screenWidth: Int,
    val screenHeight: Int,
    val orientation: Int,
    val density: Float,
    val isDarkTheme: Boolean
)
