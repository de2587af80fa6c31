/*
 * Picks the colours for a card: either the theme defaults as given, or the theme container blended
 * with a colour tied to the artwork at imageUrl. When extraction is on, state starts from
 * ArtworkColorCache's memory lookup, and an effect keyed on the URL fetches a colour only if none
 * was found. The result is blended with the fallback at artworkRatio and animated over 450 ms.
 * Text colour then follows the luminance of the animated container. extractAverageSubjectColor
 * averages a bitmap's visible pixels weighted by their alpha.
 */
@file:JvmName("ArtworkCardColorsKt")

package top.bravelix.app.iplay.ex.ui.page.cards

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay

@Composable
fun rememberArtworkCardColors(
    imageUrl: String?,
    containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    primaryTextColor: Color = MaterialTheme.colorScheme.onSurface,
    secondaryTextColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    extractArtwork: Boolean = false,
    artworkRatio: Float = 0.44f,
    animationLabel: String = "artwork_card_container_color"
): ArtworkCardColors {
    // With extraction off, the given colours are returned as they are, with no animation.
    if (!extractArtwork) {
        return ArtworkCardColors(
            containerColor = containerColor,
            primaryTextColor = primaryTextColor,
            secondaryTextColor = secondaryTextColor
        )
    }

    val context = LocalContext.current
    // Keyed on imageUrl, so a new URL resets the state to that URL's memory-cached colour, or to
    // null.
    var artworkColor by remember(imageUrl) {
        mutableStateOf(ArtworkColorCache.getMemoryCachedColor(imageUrl)?.let { Color(it) })
    }

    LaunchedEffect(imageUrl) {
        // A colour already found in memory needs no fetch.
        if (artworkColor != null) {
            return@LaunchedEffect
        }

        if (imageUrl.isNullOrBlank()) {
            return@LaunchedEffect
        }

        // The effect is cancelled if imageUrl changes during this wait, so a card that is replaced
        // quickly never starts an extraction.
        delay(180)
        // A null result leaves the container on the fallback colour.
        artworkColor = ArtworkColorCache.getOrExtractColor(context, imageUrl)?.let { Color(it) }
    }

    // With fallback (0.9, 0.9, 0.9), artwork (0.2, 0.4, 0.6) and ratio 0.44, red is 0.9·0.56 +
    // 0.2·0.44 = 0.592, green is 0.68 and blue is 0.768.
    val targetColor = remember(artworkColor, containerColor, artworkRatio) {
        artworkCardContainerColor(
            artworkColor = artworkColor,
            fallbackColor = containerColor,
            artworkRatio = artworkRatio
        )
    }
    val animatedContainerColor by animateColorAsState(
        targetValue = targetColor,
        animationSpec = tween(durationMillis = 450),
        label = animationLabel
    )
    // This is recomputed on every animation frame, so the text can switch between dark and white
    // partway through the animation.
    val animatedPrimaryTextColor = remember(animatedContainerColor) {
        readableTextColor(animatedContainerColor)
    }
    val animatedSecondaryTextColor = remember(animatedPrimaryTextColor) {
        // On this path the secondaryTextColor parameter is not used; secondary text is the primary
        // colour at 74% alpha.
        animatedPrimaryTextColor.copy(alpha = 0.74f)
    }

    return ArtworkCardColors(
        containerColor = animatedContainerColor,
        primaryTextColor = animatedPrimaryTextColor,
        secondaryTextColor = animatedSecondaryTextColor
    )
}

// Alpha-weighted average colour of the non-transparent pixels.
fun extractAverageSubjectColor(bitmap: Bitmap): Color? {
    val width = bitmap.width
    val height = bitmap.height
    if (width <= 0 || height <= 0) {
        return null
    }

    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

    var alphaSum = 0L
    var redSum = 0L
    var greenSum = 0L
    var blueSum = 0L
    var pixelCount = 0L

    // Each channel is weighted by alpha. For example, red 200 at alpha 255 and red 100 at alpha 85
    // give (51000 + 8500) / 340 = 175.
    pixels.forEach { pixel ->
        val alpha = AndroidColor.alpha(pixel)
        if (alpha == 0) {
            return@forEach
        }

        redSum += AndroidColor.red(pixel) * alpha
        greenSum += AndroidColor.green(pixel) * alpha
        blueSum += AndroidColor.blue(pixel) * alpha
        alphaSum += alpha
        pixelCount++
    }

    // A bitmap that is fully transparent has no colour to report.
    if (pixelCount == 0L || alphaSum == 0L) {
        return null
    }

    // Result alpha is the mean alpha of only the non-transparent pixels.
    return Color(
        red = (redSum.toFloat() / alphaSum.toFloat()).coerceIn(0f, 255f) / 255f,
        green = (greenSum.toFloat() / alphaSum.toFloat()).coerceIn(0f, 255f) / 255f,
        blue = (blueSum.toFloat() / alphaSum.toFloat()).coerceIn(0f, 255f) / 255f,
        alpha = (alphaSum.toFloat() / pixelCount.toFloat() / 255f).coerceIn(0f, 1f)
    )
}

private fun artworkCardContainerColor(
    artworkColor: Color?,
    fallbackColor: Color,
    artworkRatio: Float
): Color {
    if (artworkColor == null) {
        return fallbackColor
    }

    // The artwork's averaged alpha is forced to 1, so only its hue affects the blend.
    return blendColors(
        base = fallbackColor,
        overlay = artworkColor.copy(alpha = 1f),
        overlayRatio = artworkRatio
    )
}

private fun readableTextColor(background: Color): Color {
    // Backgrounds brighter than 0.48 luminance get the fixed dark text colour; all others get
    // near-opaque white.
    return if (background.luminance() > 0.48f) {
        Color(0xFF26332F)
    } else {
        Color.White.copy(alpha = 0.92f)
    }
}

private fun blendColors(base: Color, overlay: Color, overlayRatio: Float): Color {
    // The ratio is clamped, so 0 gives base and 1 gives overlay; the output is always opaque.
    val ratio = overlayRatio.coerceIn(0f, 1f)
    val inverseRatio = 1f - ratio

    return Color(
        red = base.red * inverseRatio + overlay.red * ratio,
        green = base.green * inverseRatio + overlay.green * ratio,
        blue = base.blue * inverseRatio + overlay.blue * ratio,
        alpha = 1f
    )
}
