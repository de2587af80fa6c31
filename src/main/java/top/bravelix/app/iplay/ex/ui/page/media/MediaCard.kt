/*
 * Renders a fixed-width, clickable Material card for one media item, with artwork on top and a
 * short text block below. The card kind drives every layout choice: width, artwork aspect ratio,
 * which image URI is preferred, whether an episode number badge appears and which subtitle is
 * shown. The kind is taken from the model unless the caller passes one in. The chosen URI feeds
 * both the image and the artwork colour helper, so the container and text colours follow the same
 * picture that is displayed. Playback progress from the item's user data is drawn as a thin bar
 * across the bottom of the artwork.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.common.model.playedFraction
import top.bravelix.app.iplay.ex.ui.page.cards.rememberArtworkCardColors
import top.bravelix.app.iplay.ex.ui.page.home.MediaImage
import top.bravelix.app.iplay.model.MediaModel

/**
 * Callers may override type; since the default is computed from media, a card can be laid out as a
 * different kind than the model reports. When brush is given, it paints behind the whole inner
 * column, over the card's container colour.
 */
@Composable
fun MediaCard(
    media: MediaModel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: MediaCardType = MediaCardType.fromMediaModel(media),
    brush: Brush? = null,
    useCardStyle: Boolean = false,
) {
    // Episodes use a wide 180 dp card for landscape stills, while seasons, series and movies share
    // a narrow 108 dp poster width.
    val w = when (type) {
        MediaCardType.Episode -> 180.dp
        MediaCardType.Season,
        MediaCardType.Series,
        MediaCardType.Movie -> 108.dp
    }
    // Together with the width, the ratio fixes the artwork height: 180 dp at 16:9 gives about 101
    // dp, and 108 dp at 2:3 gives 162 dp.
    val ratio = when (type) {
        MediaCardType.Episode -> 16f / 9f
        MediaCardType.Season,
        MediaCardType.Series,
        MediaCardType.Movie -> 2f / 3f
    }
    // Episodes prefer the backdrop, other types the primary artwork
    val uri = remember(type, media.image) {
        // The lookup is keyed on type and media.image, so it reruns only when either changes; a
        // null image, or one lacking both fields, leaves uri null.
        when (type) {
            MediaCardType.Episode -> media.image?.backdrop ?: media.image?.primary
            MediaCardType.Season,
            MediaCardType.Series,
            MediaCardType.Movie -> media.image?.primary ?: media.image?.backdrop
        }
    }
    // When useCardStyle is false, the helper is told not to extract colours from the artwork;
    // surfaceVariant is passed as the base container colour.
    val colors = rememberArtworkCardColors(
        imageUrl = uri,
        containerColor = MaterialTheme.colorScheme.surfaceVariant,
        extractArtwork = useCardStyle,
        animationLabel = "media_card_container_color"
    )
    Card(
        modifier = modifier
            .width(w)
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.extraSmall,
        colors = CardDefaults.cardColors(
            containerColor = colors.containerColor,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 2.dp,
        )
    ) {
        Column(
            modifier = if (brush != null) Modifier.background(brush) else Modifier,
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                // Inside a box that only fills the width, the height comes from aspectRatio; the
                // container colour is painted behind the image, so it shows through any area the
                // image leaves uncovered.
                MediaImage(
                    imageUrl = uri,
                    contentDescription = media.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .aspectRatio(ratio)
                        .background(colors.containerColor),
                    contentScale = ContentScale.Crop,
                    cornerRadius = 0,
                    mediaType = media.type
                )

                // The dark scrim and badge are drawn only for episodes with a known index number,
                // so other kinds and unnumbered episodes show plain artwork.
                if (type == MediaCardType.Episode && media.indexNumber != null) {
                    // Setting endY to positive infinity stretches the gradient to the bottom of
                    // the box, so the artwork darkens steadily toward its lower edge.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color.Black.copy(alpha = 0.7f),
                                    ),
                                    startY = 0f,
                                    endY = Float.POSITIVE_INFINITY
                                )
                            )
                    )
                    // Shows the index with an E prefix in a pill at the top-right corner; for
                    // example, indexNumber 4 gives E4. The padding applied after the background
                    // sizes the pill around the text.
                    Text(
                        text = "E${media.indexNumber}",
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp)
                            .background(
                                Color.Black.copy(alpha = 0.6f),
                                RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold
                    )
                }

                // The bar appears only when user data and a position both exist and the position
                // is above zero, so items that have not been started show no track.
                media.userData?.playbackPositionTicks?.let { ticks ->
                    if (ticks > 0) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .fillMaxWidth()
                                .height(4.dp)
                                .background(Color.Black.copy(alpha = 0.3f))
                        ) {
                            // The filled part's width is the fraction that playedFraction returns
                            // for these ticks, laid over a translucent black track that spans the
                            // full width.
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .fillMaxWidth(media.playedFraction(ticks))
                                    .background(MaterialTheme.colorScheme.primary)
                            )
                        }
                    }
                }
            }

            Column(
                modifier = Modifier.padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {

                // Numbered episodes get an index prefix: indexNumber 3 with name Pilot gives "3.
                // Pilot", and a null name still leaves "3. " with a trailing space. Other kinds
                // use the name, or an empty string when it is null.
                val title = when (type) {
                    MediaCardType.Episode -> {
                        if (media.indexNumber != null) {
                            "${media.indexNumber}. ${media.name ?: ""}"
                        } else {
                            media.name ?: ""
                        }
                    }
                    MediaCardType.Season,
                    MediaCardType.Series,
                    MediaCardType.Movie -> media.name ?: ""
                }

                // The title is kept to one line and cut with an ellipsis, so long names do not
                // make the card taller.
                Text(
                    text = title,
                    color = colors.primaryTextColor,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // The subtitle depends on the kind: episodes show the duration only when it is
                // non-empty, series and movies show the production year when present, and seasons
                // show nothing.
                when (type) {
                    MediaCardType.Episode -> {
                        media.duration?.takeIf { it.isNotEmpty() }?.let { duration ->
                            Text(
                                text = duration,
                                color = colors.secondaryTextColor,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    MediaCardType.Season -> {
                    }
                    MediaCardType.Series -> {
                        media.productionYear?.let { year ->
                            Text(
                                text = year,
                                color = colors.secondaryTextColor,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    MediaCardType.Movie -> {
                        media.productionYear?.let { year ->
                            Text(
                                text = year,
                                color = colors.secondaryTextColor,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
    }
}

const val kScaleFactor = 0.9
