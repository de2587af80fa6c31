/*
 * Plain configuration for carousel theming: five fields with defaults, plus three ready-made
 * presets built from them.
 */
package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Carousel theme configuration
 */
data class CarouselThemePreferences(
    val enableColorExtraction: Boolean = true,
    val enableSmoothTransitions: Boolean = true,
    val transitionDurationMs: Int = 800,
    val colorSaturationMultiplier: Float = 1.0f,
    val minimumColorChange: Float = 0.1f
) {
    /**
     * Each preset overrides only the fields it names. Performance turns smooth transitions off and
     * cuts the duration from 800 to 200 ms. Accessibility lowers the saturation multiplier to 0.7
     * and raises the minimum change to 0.2.
     */
    companion object {
        /**
         * Default theme settings
         */
        val Default = CarouselThemePreferences()
        
        /**
         * Performance optimized settings
         */
        val Performance = CarouselThemePreferences(
            enableSmoothTransitions = false,
            transitionDurationMs = 200
        )
        
        /**
         * Accessibility settings
         */
        val Accessibility = CarouselThemePreferences(
            colorSaturationMultiplier = 0.7f,
            minimumColorChange = 0.2f
        )
    }
}
