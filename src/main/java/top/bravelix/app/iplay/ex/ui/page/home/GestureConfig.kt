package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.spring

/**
 * Configuration for swipe gesture behavior
 */
data class GestureConfig(
    /**
     * Minimum swipe distance
     */
    val swipeThreshold: Float = 50f,

    /**
     * Minimum swipe velocity
     */
    val velocityThreshold: Float = 400f,

    /**
     * Animation spring configuration
     */
    val animationSpec: AnimationSpec<Float> = spring(
        dampingRatio = 0.8f,
        stiffness = 400f
    ),

    /**
     * Resistance factor
     */
    val resistance: Float = 0.3f,

    /**
     * Whether gesture navigation is enabled
     */
    val enabled: Boolean = true
) {
    /**
     * Each preset overrides only the listed fields; the rest, including the spring with damping
     * 0.8 and stiffness 400, come from the constructor defaults. TV doubles Default's thresholds
     * (50 to 100, 400 to 800) and lowers resistance to 0.2.
     */
    companion object {
        /**
         * Default gesture configuration
         */
        val Default = GestureConfig()

        /**
         * Configuration for sensitive swipe detection (lower threshold)
         */
        val Sensitive = GestureConfig(
            swipeThreshold = 30f,
            velocityThreshold = 200f
        )

        /**
         * Configuration for relaxed swipe detection (higher threshold)
         */
        val Relaxed = GestureConfig(
            swipeThreshold = 80f,
            velocityThreshold = 600f
        )

        /**
         * Configuration for TV platform (higher threshold)
         */
        val TV = GestureConfig(
            swipeThreshold = 100f,
            velocityThreshold = 800f,
            resistance = 0.2f
        )
    }
}
