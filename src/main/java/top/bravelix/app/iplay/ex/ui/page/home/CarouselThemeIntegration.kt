/*
 * Turns a carousel color held by a shared CarouselThemeManager into theming state for Compose UI.
 * CarouselThemeProvider and useCarouselTheme both collect the manager's extracted color and
 * enabled flag. They pass a non-null color through getHarmonizedColor with the current Material
 * color scheme, then wrap the result and the manager's update, enable and clear functions in a
 * CarouselThemeState. The provider animates color changes first, while useCarouselTheme does not.
 * ThemedCarouselContainer and carouselThemed paint that state as gradient backgrounds.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

@Composable
fun CarouselThemeProvider(
    themeManager: CarouselThemeManager = remember { CarouselThemeManager.instance },
    content: @Composable (CarouselThemeState) -> Unit
) {
    val extractedColor by themeManager.extractedColor.collectAsState()
    val isThemeEnabled by themeManager.isThemeUpdateEnabled.collectAsState()
    val colorScheme = MaterialTheme.colorScheme
    
    // A null color animates toward Transparent over 800 ms, so clearing the color fades the tint
    // out instead of dropping it at once.
    val animatedColor by animateColorAsState(
        targetValue = extractedColor ?: Color.Transparent,
        animationSpec = tween(durationMillis = 800),
        label = "carousel_theme_color"
    )
    
    // Keyed on the animated value, so harmonizing reruns on every animation frame; only a fully
    // transparent value, such as the end of a fade-out, gives no tint.
    val harmonizedColor = remember(animatedColor, colorScheme) {
        if (animatedColor != Color.Transparent) {
            themeManager.getHarmonizedColor(animatedColor, colorScheme)
        } else {
            null
        }
    }
    
    val state = CarouselThemeState(
        backgroundTint = harmonizedColor,
        isThemeEnabled = isThemeEnabled,
        updateColor = remember(themeManager) { themeManager::updateExtractedColor },
        setThemeEnabled = remember(themeManager) { themeManager::setThemeUpdateEnabled },
        clearColor = remember(themeManager) { themeManager::clearExtractedColor }
    )
    
    content(state)
}

@Composable
fun useCarouselTheme(): CarouselThemeState {
    val themeManager = remember { CarouselThemeManager.instance }
    val extractedColor by themeManager.extractedColor.collectAsState()
    val isThemeEnabled by themeManager.isThemeUpdateEnabled.collectAsState()
    val colorScheme = MaterialTheme.colorScheme
    
    // With no animation, the tint here jumps straight to the harmonized new color, and a null
    // extracted color gives a null tint.
    val harmonizedColor = remember(extractedColor, colorScheme) {
        extractedColor?.let { themeManager.getHarmonizedColor(it, colorScheme) }
    }
    
    return CarouselThemeState(
        backgroundTint = harmonizedColor,
        isThemeEnabled = isThemeEnabled,
        updateColor = remember(themeManager) { themeManager::updateExtractedColor },
        setThemeEnabled = remember(themeManager) { themeManager::setThemeUpdateEnabled },
        clearColor = remember(themeManager) { themeManager::clearExtractedColor }
    )
}

@Composable
fun ThemedCarouselContainer(
    modifier: Modifier = Modifier,
    content: @Composable (CarouselThemeState) -> Unit
) {
    CarouselThemeProvider { themeState ->
        Box(
            modifier = modifier.then(
                themeState.backgroundTint?.let { color ->
                    Modifier.background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                color
                            )
                        )
                    )
                } ?: Modifier
            ),
            contentAlignment = Alignment.TopStart
        ) {
            content(themeState)
        }
    }
}

fun Modifier.carouselThemed(
    themeState: CarouselThemeState
): Modifier = if (themeState.hasThemeColor) {
    // Draws the color at 10% alpha in the middle of the area, fading to transparent 800 px out;
    // with no theme color the modifier is returned as is.
    this.background(
        brush = Brush.radialGradient(
            colors = listOf(
                themeState.extractedColor!!.copy(alpha = 0.1f),
                Color.Transparent
            ),
            radius = 800f
        )
    )
} else {
    this
}
