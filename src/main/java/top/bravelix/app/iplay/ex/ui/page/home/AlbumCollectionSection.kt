/*
 * Renders album collections on the home page: each collection gets a header row, with an optional
 * chevron for viewing all, and a horizontal strip of media cards. AlbumCollectionSection loops
 * over the collections and AlbumCollectionItem builds each header and strip. MediaCard picks the
 * card size from the layout and media type, and MediaCardContent draws the image with either a
 * title overlay or a rating badge. Taps go back to the caller through onItemClick with the tapped
 * MediaModel, or onViewMoreClick with the collection's AlbumModel. The composables keep no state
 * of their own.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.ex.ui.page.album.layoutCardHeight
import top.bravelix.app.iplay.ex.ui.page.album.layoutCardWidth
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel

/**
 * Stacks one AlbumCollectionItem per collection in list order, 24 dp apart; the caller's modifier
 * is applied only to the outer column.
 */
@Composable
fun AlbumCollectionSection(
    albumCollections: List<EmbyModel.EmbyAlbumMediaModel<MediaModel>>,
    onItemClick: (MediaModel) -> Unit,
    onViewMoreClick: (AlbumModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list emits nothing at all, so padding or other space from the caller's modifier
    // does not show up as an empty block.
    if (albumCollections.isEmpty()) return

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // Each album section
        albumCollections.forEach { model ->
            AlbumCollectionItem(
                model = model,
                onItemClick = onItemClick,
                onViewMoreClick = onViewMoreClick,
            )
        }
    }
}

/**
 * The header is optional, but the media row is always emitted, even when the collection has no
 * medias.
 */
@Composable
private fun AlbumCollectionItem(
    model: EmbyModel.EmbyAlbumMediaModel<MediaModel>,
    onItemClick: (MediaModel) -> Unit,
    onViewMoreClick: (AlbumModel) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Section header: only render when there is a real title or an album entity
        if (model.album != null || !model.title.isNullOrEmpty()) {
            // SpaceBetween pushes the chevron to the far end, and the weighted title takes up
            // whatever width is left.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null or empty own title falls back to the album title, and then to a
                // default label.
                val sectionTitle = model.title?.takeIf { it.isNotEmpty() } ?: model.album?.title ?: "Unknown Collection"

                // weight(1f) with maxLines 1 makes a long title end in an ellipsis instead of
                // pushing the chevron off the row. For example, an empty own title with album
                // title "Movies" shows "Movies".
                Text(
                    text = sectionTitle,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 16.dp)
                        .sectionHeaderAccessibility(sectionTitle),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                // Only show the "View All" button when a navigable AlbumModel exists
                model.album?.let { albumModel ->
                    IconButton(
                        onClick = { onViewMoreClick(albumModel) },
                        modifier = Modifier.buttonAccessibility(
                            label = stringResource(R.string.view_mode),
                            description = "View all items in ${albumModel.title ?: "this collection"}",
                            onClick = { onViewMoreClick(albumModel) }
                        ),
                    ) {
                        // contentDescription is null because the button's accessibility modifier
                        // already supplies the label and description.
                        Icon(
                            imageVector = Icons.Rounded.ChevronRight,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
        }

        // The 16 dp content padding lines up the first card with the header text, which also has
        // 16 dp of horizontal padding.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
        ) {
            // A null medias list gives an empty row, and a null layout makes every card in this
            // row use the Poster sizing.
            items(model.medias ?: emptyList()) { media ->
                MediaCard(
                    model = media,
                    type = model.layout ?: MediaLayoutType.Poster,
                    onClick = { onItemClick(media) },
                )
            }
        }
    }
}

/**
 * The card's tap target is the image card only; the caption under it is not clickable.
 */
@Composable
private fun MediaCard(
    model: MediaModel,
    onClick: () -> Unit,
    type: MediaLayoutType,
    modifier: Modifier = Modifier,
) {
    // Backdrop cards start 180 dp wide, and every other layout starts at 108 dp.
    val baseWidth = when (type) {
        MediaLayoutType.Backdrop -> 180.dp
        else -> 108.dp
    }

    // Backdrop height is 180 × 0.56 = 100.8 dp. Other layouts use 108 × 108 dp squares for
    // MusicAlbum items and 108 × 162 dp (2:3) for the rest.
    val baseHeight = when (type) {
        MediaLayoutType.Backdrop -> 100.8.dp
        else -> {
            if (model.type == "MusicAlbum") 108.dp else 162.dp
        }
    }

    // The base sizes above are only inputs; the dimensions actually used come from these per-model
    // helpers.
    val cardWidth = model.layoutCardWidth(baseWidth)
    val cardHeight = model.layoutCardHeight(baseHeight)

    Column(modifier = modifier) {
        Card(
            modifier = Modifier
                .width(cardWidth)
                .height(cardHeight)
                .clickable { onClick() },
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            shape = MaterialTheme.shapes.small,
        ) {
            // isHovered is always false from here, so a backdrop gradient always ends at 0.7
            // alpha.
            MediaCardContent(
                model = model,
                type = type,
                isHovered = false
            )
        }

        // Title below the card for non-backdrop layouts
        if (type != MediaLayoutType.Backdrop) {
            // Fixing the caption to cardWidth makes a long title end in an ellipsis instead of
            // widening the column beyond the card.
            Text(
                text = model.title ?: "Unknown Title",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .width(cardWidth)
                    .padding(top = 4.dp),
            )
        }
    }
}

@Composable
private fun MediaCardContent(model: MediaModel, type: MediaLayoutType, isHovered: Boolean) {
    Box(modifier = Modifier.fillMaxSize()) {
        // In a Backdrop layout, only items whose type is "Movie" use the backdrop image, and all
        // other types fall back to the primary image. A null image yields a null URL, which is
        // passed straight to MediaImage.
        val imageUrl = when (type) {
            MediaLayoutType.Backdrop -> if (model.type.equals("Movie")) model.image?.backdrop else model.image?.primary
            else -> model.image?.primary
        }

        MediaImage(
            imageUrl = imageUrl,
            contentDescription = model.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            mediaType = model.type,
        )

        // Backdrop cards have no caption below, so the title is drawn inside the card over a
        // gradient that goes from transparent at the top to dark at the bottom. An endY of
        // infinity stretches the gradient to the bottom of the box.
        if (type == MediaLayoutType.Backdrop) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = if (isHovered) 0.8f else 0.7f)
                            ),
                            startY = 0f, endY = Float.POSITIVE_INFINITY
                        ),
                    ),
            )

            // BottomStart places the white title over the darkest part of the gradient.
            Text(
                text = model.title ?: "Unknown Title",
                color = Color.White,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(8.dp),
            )
        }

        // The rating badge appears only on non-backdrop cards that are not MusicAlbum items and
        // have a rating above zero, so a rating of 0 hides it.
        if (type != MediaLayoutType.Backdrop && model.type != "MusicAlbum" && model.communityRating > 0f) {
            // The outer 4 dp padding insets the badge from the card edge. Clipping before the
            // background rounds its corners, and the inner padding adds space on either side of
            // the text.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(4.dp)
                    .clip(MaterialTheme.shapes.extraSmall)
                    .background(Color.Black.copy(alpha = 0.65f))
                    .padding(horizontal = 4.dp),
            ) {
                // "%.1f" rounds to one decimal, so a rating of 7.46 shows as "7.5".
                Text(
                    text = String.format("%.1f", model.communityRating),
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White,
                )
            }
        }
    }
}
