/*
 * Draws media artwork. A non-null URL loads through Coil's AsyncImage, clipped to rounded corners,
 * while a null URL draws a two-color linear gradient chosen by the media type string. The gradient
 * pair is remembered per mediaType, so it is rebuilt only when that type changes. The two
 * MediaModel extensions read the primary and backdrop image URLs and turn any exception raised
 * while reading them into null, which MediaImage then draws as the placeholder.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import top.bravelix.app.iplay.model.MediaModel

@Composable
fun MediaImage(
    imageUrl: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    cornerRadius: Int = 0,
    mediaType: String? = null
) {
    // A null URL makes no load attempt. The placeholder gets the same modifier and corner radius,
    // so it takes the image's place in the layout.
    if (imageUrl == null) {
        GradientPlaceholder(
            modifier = modifier,
            mediaType = mediaType,
            cornerRadius = cornerRadius
        )
    } else {
        AsyncImage(
            model = imageUrl,
            contentDescription = contentDescription,
            modifier = modifier
                .clip(RoundedCornerShape(cornerRadius.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerLowest),
            contentScale = contentScale
        )
    }
}

@Composable
fun GradientPlaceholder(
    modifier: Modifier = Modifier,
    mediaType: String? = null,
    cornerRadius: Int = 8
) {
    val colors = remember(mediaType) {
        generateGradientColors(mediaType)
    }

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius.dp))
            .background(
                brush = Brush.linearGradient(
                    colors = colors
                )
            )
    )
}

private fun generateGradientColors(mediaType: String?): List<Color> {
    // Matching is exact and case-sensitive. Audio and MusicAlbum share one pair, and null or any
    // other string takes the else pair.
    return when (mediaType) {
        "Movie" -> listOf(
            Color(0xFFEF5350),
            Color(0xFFFF9800)
        )
        "Episode" -> listOf(
            Color(0xFF66BB6A),
            Color(0xFF26A69A)
        )
        "Series" -> listOf(
            Color(0xFF42A5F5),
            Color(0xFFAB47BC)
        )
        "Audio" -> listOf(
            Color(0xFFFF7043),
            Color(0xFFFFB74D)
        )
        "MusicAlbum" -> listOf(
            Color(0xFFFF7043),
            Color(0xFFFFB74D)
        )
        else -> listOf(
            Color(0xFFAB47BC),
            Color(0xFFEC407A)
        )
    }
}

fun MediaModel.getPosterUrl(): String? {
    return try {
        image?.primary
    } catch (e: Exception) {
        null
    }
}

fun MediaModel.getBackdropUrl(): String? {
    return try {
        image?.backdrop
    } catch (e: Exception) {
        null
    }
}
