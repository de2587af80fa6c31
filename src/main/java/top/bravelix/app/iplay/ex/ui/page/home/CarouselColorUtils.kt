/*
 * Stateless color helpers: a luminance range check, a three-color variant list, linear blending
 * and ARGB hex formatting.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb

// Color utilities
object CarouselColorUtils {
    fun isColorSuitableForTheming(color: Color): Boolean {
        val luminance = color.luminance()
        // Both bounds are inclusive, so near-black colors below 0.1 and near-white colors above
        // 0.9 are rejected.
        return luminance in 0.1f..0.9f
    }

    /**
     * Returns the base color, then a copy with red inverted, then a copy with alpha 0.7.
     */
    fun generateComplementaryColors(baseColor: Color): List<Color> {
        // Generate complementary colors for theming
        return listOf(
            baseColor,
            baseColor.copy(red = (1f - baseColor.red).coerceIn(0f, 1f)),
            baseColor.copy(alpha = 0.7f)
        )
    }

    fun blendColors(color1: Color, color2: Color, ratio: Float): Color {
        // Clamping keeps each channel between the two inputs; for example, a ratio of 0.25 gives
        // 75% of color1 and 25% of color2.
        val clampedRatio = ratio.coerceIn(0f, 1f)
        return Color(
            red = color1.red * (1f - clampedRatio) + color2.red * clampedRatio,
            green = color1.green * (1f - clampedRatio) + color2.green * clampedRatio,
            blue = color1.blue * (1f - clampedRatio) + color2.blue * clampedRatio,
            alpha = color1.alpha * (1f - clampedRatio) + color2.alpha * clampedRatio
        )
    }

    fun colorToHex(color: Color): String {
        // Alpha is printed first, so opaque red becomes #FFFF0000.
        return String.format("#%08X", color.toArgb())
    }
}
