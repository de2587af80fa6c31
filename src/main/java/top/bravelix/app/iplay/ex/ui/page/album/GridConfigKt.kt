@file:JvmName("GridConfigKt")

package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import top.bravelix.app.iplay.common.type.MediaLayoutType

/**
 * Calculate grid configuration based on screen width and layout type
 *
 * @param screenWidth The available screen width
 * @param mediaLayoutType The media layout type
 * @param isMusicAlbum Whether the album is music (uses square aspect ratio for Poster)
 * @param customCardWidth Optional custom card width override
 * @param customAspectRatio Optional custom aspect ratio override
 * @return GridConfig with calculated columns and dimensions
 */
fun calculateGridConfig(
    screenWidth: Dp,
    mediaLayoutType: MediaLayoutType,
    isMusicAlbum: Boolean = false,
    customCardWidth: Dp? = null,
    customAspectRatio: Float? = null
): GridConfig {
    // An explicit custom aspect ratio wins even for music albums; the square ratio applies only
    // when none is given.
    val cardWidth = customCardWidth ?: mediaLayoutType.getCardWidth()
    val aspectRatio = customAspectRatio ?: if (isMusicAlbum && mediaLayoutType.isSquareForMusic()) {
        1.0f  // Music Poster uses square aspect ratio
    } else {
        mediaLayoutType.getAspectRatio()
    }
    val spacing = 8.dp

    // Reserves one spacing on each side, and each card then uses its width plus one spacing: a
    // 400dp screen with 120dp Poster cards gives 384 / 128 = 3 columns.
    val availableWidth = screenWidth - spacing * 2
    // Falls back to one column when the card is wider than the available width.
    val columns = max(1, (availableWidth / (cardWidth + spacing)).toInt())

    return GridConfig(
        columns = columns,
        cardWidth = cardWidth,
        aspectRatio = aspectRatio,
        spacing = spacing
    )
}
