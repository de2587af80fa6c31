/*
 * Draws one episode as a Material 3 card: a 16:9 thumbnail with badges and watch-progress
 * overlays, then a text block with title, overview and date. State flows one way. A remembered
 * snapshot of the episode feeds the image and the derived values, and the global background color
 * is collected into the info gradient. A focus flag set by the card's own focus callback drives
 * the TV elevation. The badges, progress and text read the live episode object directly, so they
 * update on every recomposition.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.microsoft.fluent.mobile.icons.R

import top.bravelix.app.iplay.common.model.getDurationFormatted
import top.bravelix.app.iplay.common.model.playedFraction
import top.bravelix.app.iplay.ex.ui.page.home.MediaImage
import top.bravelix.app.iplay.ex.ui.theme.GlobalThemeManager
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.util.DeviceUtil

/**
 * Episode card component with 16:9 aspect ratio
 * Raises its elevation when focused on TV
 * Uses remembered state holders
 */
@Composable
fun EpisodeCard(
    episode: MediaModel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isTv: Boolean = DeviceUtil.isTV,
) {
    TrackRecomposition("EpisodeCard")

    // Written only by the onFocusChanged callback on the card. It starts false, so a card entering
    // composition is drawn unfocused until focus arrives.
    var isFocused by remember { mutableStateOf(false) }

    // 1. Remember a stable model copy
    val stableModel = remember(
        episode.id,
        episode.name,
        episode.indexNumber,
        episode.duration,
    ) {
        // Rebuilt only when id, name, index number or duration changes. Fields outside these keys,
        // such as images, air date or playback position, are read into the snapshot only when one
        // of the four keys changes.
        StableMediaModel.from(episode)
    }

    // 2. Remember derived display values
    val episodeTitle = rememberEpisodeDisplayTitle(
        title = stableModel.name,
        index = stableModel.indexNumber
    )

    // The argument comes from the keyed snapshot, not from episode.userData, so it can lag the
    // live position used by the bar further down.
    val playbackProgress = rememberPlaybackProgress(
        playbackPosition = stableModel.playbackPositionTicks
    )

    val formattedDate = rememberFormattedDate(
        originalDate = stableModel.airDate
    )

    // 3. Use rememberOptimizedImageState for stable image state
    val imageState = rememberOptimizedImageState(
        imageUrl = stableModel.imageBackdrop ?: stableModel.imagePrimary,
        headerKey = null
    )

    // 4. Create stable callback
    val stableOnClick = rememberStableCallback<Unit> { onClick() }

    // Lifecycle-aware collection of the global background color, used at 45% alpha at the bottom
    // of the info gradient.
    val bgColor by GlobalThemeManager.bgColor.collectAsStateWithLifecycle()
    // On TV the card is 320dp wide and focusable, and focus raises elevation from 2dp to 8dp;
    // elsewhere it is 280dp and never focusable through this modifier, so isFocused has no visual
    // effect there.
    Card(
        onClick = { stableOnClick(Unit) },
        modifier = modifier
            .width(if (isTv) 320.dp else 280.dp)
            .focusable(enabled = isTv)
            .onFocusChanged { isFocused = it.isFocused },
        shape = RoundedCornerShape(6.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isFocused && isTv) {
                MaterialTheme.colorScheme.surfaceVariant
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            },
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (isFocused && isTv) 8.dp else 2.dp,
        ),
    ) {
        // Stacks the thumbnail box over the info block; the thumbnail's height comes from its 16:9
        // ratio against the card width.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Episode thumbnail with 16:9 aspect ratio
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16 / 9f),
            ) {
                // Shows the backdrop when one exists and falls back to the primary image
                // otherwise. Crop fills the 16:9 box without letterboxing, and cornerRadius is 0
                // because the card's 6dp shape already rounds the outer corners.
                MediaImage(
                    imageUrl = imageState.imageUrl,
                    contentDescription = stableModel.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    cornerRadius = 0,
                    mediaType = episode.type,
                )

                // Gradient overlay
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Black.copy(0.6f),
                                ),
                                startY = 0f,
                                endY = Float.POSITIVE_INFINITY,
                            ),
                        ),
                )

                // Episode number
                episode.indexNumber?.let { ep ->
                    Text(
                        text = "E$ep",
                        style = MaterialTheme.typography.labelMedium,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(12.dp)
                            .background(
                                color = Color.Black.copy(0.7f),
                                shape = RoundedCornerShape(6.dp),
                            )
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                }

                // Duration badge
                episode.getDurationFormatted()?.let { duration ->
                    Text(
                        text = duration,
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(12.dp)
                            .background(
                                color = Color.Black.copy(0.7f),
                                shape = RoundedCornerShape(6.dp),
                            )
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                }

                // Progress indicator
                val positionTicks = episode.userData?.playbackPositionTicks
                // A missing position and a zero position both count as unwatched, so the bar is
                // hidden in either case.
                val hasPlaybackProgress = positionTicks != null && positionTicks > 0L
                // A null position is passed as 0L, so playedFraction always receives a value even
                // when there is no user data.
                val playedFraction = episode.playedFraction(positionTicks ?: 0L)

                // The track spans the full width at 30% black, and the inner box fills
                // playedFraction of it; for example, a fraction of 0.25 on a 280dp card paints
                // about 70dp in the primary color.
                if (hasPlaybackProgress) {
                    // Aligned to BottomStart, so it sits over the darkest part of the gradient
                    // overlay.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .height(4.dp)
                            .background(Color.Black.copy(alpha = 0.3f)),
                    ) {
                        // The fill's height follows the 4dp track through fillMaxHeight.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(playedFraction)
                                .background(MaterialTheme.colorScheme.primary),
                        )
                    }
                }

                // Completion indicator, once the position has reached the end
                if (playedFraction >= 1f) {
                    // This check does not depend on hasPlaybackProgress, so the mark shows
                    // whenever playedFraction reaches 1, whatever position produced it. A 12dp
                    // corner radius on a 24dp box makes a circle.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(12.dp)
                            .size(24.dp)
                            .background(
                                MaterialTheme.colorScheme.primary,
                                RoundedCornerShape(12.dp),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The 20dp icon sits centered in the 24dp circle, leaving a 2dp ring of
                        // primary color. Its contentDescription is what accessibility services
                        // announce.
                        Icon(
                            imageVector = R.drawable.ic_fluent_checkmark_24_filled.getVector(),
                            contentDescription = "Selected",
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.onPrimary,
                        )
                    }
                }
            }

            // Episode info
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                bgColor.copy(0.45f)
                            ),
                            startY = 0f,
                            endY = Float.POSITIVE_INFINITY,
                        ),
                    )
                    .padding(if (isTv) 16.dp else 12.dp),
                verticalArrangement = Arrangement.spacedBy(if (isTv) 8.dp else 6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // With an index, the title is "index. name", falling back to a generated name:
                // index 3 with no name gives "3. Episode 3". With no index and no name it reads
                // "Unknown Episode". At most two lines are shown, and longer titles end in an
                // ellipsis.
                Text(
                    text = if (episode.indexNumber != null) {
                        "${episode.indexNumber}. ${episode.name ?: "Episode ${episode.indexNumber}"}"
                    } else {
                        episode.name ?: "Unknown Episode"
                    },
                    style = if (isTv) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )

                // Overview
                episode.overview?.takeIf { it.isNotBlank() }?.let { overview ->
                    Text(
                        text = overview,
                        style = if (isTv) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = if (isTv) 3 else 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                // Air date or production year
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    (episode.airDate ?: episode.productionYear)
                        ?.let {
                            // The air date takes priority, and the production year is shown only
                            // when the air date is null. If both are null the Row stays empty, but
                            // the info column still adds its spacing before it.
                            Text(
                                text = it,
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                }
            }
        }
    }
}
