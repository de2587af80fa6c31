/*
 * Supplies default card widths and aspect ratios for each layout type, and reads per-item card
 * sizes from a model's layout entries. Width and height entries are parsed as floats; only
 * positive values are used, otherwise the caller's default is returned.
 */
@file:JvmName("MediaLayoutExtensionsKt")

package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.model.MediaModel

fun MediaLayoutType.getAspectRatio(): Float = when (this) {
    MediaLayoutType.Poster -> 2f / 3f
    MediaLayoutType.Backdrop -> 16f / 9f
    MediaLayoutType.EpisodeDetail -> 16f / 9f
    MediaLayoutType.None -> 2f / 3f
}

fun MediaLayoutType.getCardWidth(): Dp = when (this) {
    MediaLayoutType.Poster -> 120.dp
    MediaLayoutType.Backdrop -> 160.dp
    MediaLayoutType.EpisodeDetail -> 160.dp
    MediaLayoutType.None -> 120.dp
}

/**
 * Check if the layout should use square aspect ratio for music albums.
 * Poster layout for music uses square photos instead of the default poster ratio.
 */
fun MediaLayoutType.isSquareForMusic(): Boolean = when (this) {
    // Only Poster turns square for music albums; every other type keeps its normal ratio.
    MediaLayoutType.Poster -> true
    else -> false
}

fun MediaModel.layoutCardWidth(defaultWidth: Dp): Dp =
    layoutDp("card.width") ?: defaultWidth

fun MediaModel.layoutCardHeight(defaultHeight: Dp): Dp =
    layoutDp("card.height") ?: defaultHeight

/**
 * Divides the raw numbers, so width 300 and height 200 give 1.5; a missing, unparsable or
 * non-positive side returns the default.
 */
fun MediaModel.layoutAspectRatio(defaultAspectRatio: Float): Float {
    val width = layoutFloat("card.width")
    val height = layoutFloat("card.height")
    return if (width != null && height != null && width > 0f && height > 0f) {
        width / height
    } else {
        defaultAspectRatio
    }
}

private fun MediaModel.layoutDp(key: String): Dp? =
    layoutFloat(key)?.takeIf { it > 0f }?.dp

/**
 * Null when the layout, the key or a parsable number is absent.
 */
private fun MediaModel.layoutFloat(key: String): Float? =
    layout?.get(key)?.toFloatOrNull()
