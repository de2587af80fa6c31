/*
 * Renders one media item as a clickable grid card: an image area, an optional red badge with the
 * unplayed count, then a name line and an air-date line. The image URL chosen for the item feeds
 * both the image and rememberArtworkCardColors, whose container and text colors tint the card, the
 * image background and both text lines. Artwork-based colors are requested only when highlighted
 * is true. Derived values are cached with remember and keyed on selected media fields.
 */
package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.ex.ui.page.cards.rememberArtworkCardColors
import top.bravelix.app.iplay.ex.ui.utils.debouncedCombinedClickable
import top.bravelix.app.iplay.model.MediaModel

@Composable
fun MediaGridCard(
    media: MediaModel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    highlighted: Boolean = false,
) {
    // A null layoutType falls back to None, so the comparisons below never deal with null.
    val layoutType = remember(media.layoutType) { media.layoutType ?: MediaLayoutType.None }
    val isMusicAlbum = remember(media.type) { media.isMusicAlbum }
    // Picks a fallback ratio and passes it to layoutAspectRatio. For example, a Backdrop item
    // gives 16f / 9f ≈ 1.78, so a 180 dp wide image area is about 101 dp tall, while the 2f / 3f
    // default makes it 270 dp. The music-album square check comes first, so it wins over Backdrop.
    val aspectRatio = remember(media.layout, isMusicAlbum, layoutType) {
        val defaultAspectRatio = when {
            isMusicAlbum && layoutType.isSquareForMusic() -> 1f
            layoutType == MediaLayoutType.Backdrop -> 16f / 9f
            else -> 2f / 3f
        }
        media.layoutAspectRatio(defaultAspectRatio)
    }
    // Albums use the primary image. Backdrop layouts use the backdrop image, except for episodes,
    // which keep the primary one. A null result is still passed to AsyncImage as its model.
    val imageUrl = remember(media.image, layoutType, media.type) {
        if (media.isAlbum) {
            media.image?.primary
        } else if (layoutType == MediaLayoutType.Backdrop && !media.isEpisode) {
            media.image?.backdrop
        } else {
            media.image?.primary
        }
    }
    val defaultContainerColor = MaterialTheme.colorScheme.surfaceVariant
    // Uses the theme's surfaceVariant as the base container color. Artwork extraction is turned on
    // only for highlighted cards.
    val cardColors = rememberArtworkCardColors(
        imageUrl = imageUrl,
        containerColor = defaultContainerColor,
        extractArtwork = highlighted,
        animationLabel = "album_card_container_color",
    )
    // The padding comes after the click modifier, so the 4 dp compact gap or the 2 dp normal gap
    // still responds to taps.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .debouncedCombinedClickable(onClick = onClick)
            .then(if (compact) Modifier.padding(4.dp) else Modifier.padding(2.dp)),
        shape = RoundedCornerShape(3.dp),
        colors = CardDefaults.cardColors(
            containerColor = cardColors.containerColor,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The box height follows the aspect ratio, and Crop makes the image fill that
            // fixed-proportion area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(aspectRatio),
            ) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = media.getName(),
                    modifier = Modifier
                        .background(cardColors.containerColor)
                        .fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                val unplayedItemCount = media.userData?.unplayedItemCount
                // A null or zero count hides the badge, so only positive counts are shown.
                if (unplayedItemCount != null && unplayedItemCount > 0) {
                    // The outer padding offsets the badge from the corner. The inner padding,
                    // applied after the rounded red background, widens the pill around the text.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                            .background(Color.Red, RoundedCornerShape(12.dp))
                            .padding(horizontal = 4.dp, vertical = 0.dp),
                    ) {
                        // The 16 dp minimum width keeps single-digit badges from collapsing
                        // narrower than their height.
                        Text(
                            text = unplayedItemCount.toString(),
                            modifier = Modifier.widthIn(min = 16.dp),
                            fontSize = 11.sp,
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            // A missing name shows as empty text. The text is kept to one ellipsized line so the
            // caption stays one line high.
            Text(
                text = media.getName() ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                color = cardColors.primaryTextColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )
            // A missing air date shows a dash instead, so this line still takes its space.
            Text(
                text = media.airDate ?: "-",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp, end = 8.dp, bottom = 8.dp),
                color = cardColors.secondaryTextColor,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
