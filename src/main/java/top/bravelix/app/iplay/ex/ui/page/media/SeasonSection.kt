/*
 * Shows a media item's seasons and episodes as a tab row above a horizontal strip of cards. The
 * first tab lists the seasons themselves, and each later tab lists one season's episodes taken
 * from episodesMap. A remembered tab index is the only local state. One effect moves that index to
 * the season holding the current episode, and another asks the caller to load a season's episodes
 * when its tab opens and the map has no entry for it. EpisodeCard draws each card with colours
 * from the artwork, a duration badge, a title and an air date.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.model.getDurationFormatted
import top.bravelix.app.iplay.ex.ui.page.LocalPageStyle
import top.bravelix.app.iplay.ex.ui.page.cards.rememberArtworkCardColors
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.model.MediaModel

@Composable
fun SeasonSection(
    seasons: List<MediaModel>,
    episodesMap: Map<String, List<MediaModel>>,
    currentEpisode: MediaModel? = null,
    loading: Boolean = false,
    errorMessage: String? = null,
    onEpisodeClick: (MediaModel) -> Unit,
    onLoadEpisodes: (seriesId: String, seasonId: String) -> Unit,
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    selected: Boolean = false
) {
    // The page-wide background brush comes from the LocalPageStyle composition local and is handed
    // to every card.
    val bgBrush = LocalPageStyle.current.bgBrush
    // The error card replaces the section only when there are no seasons to show; if seasons
    // exist, errorMessage is ignored and the tabs render as usual.
    if (errorMessage != null && seasons.isEmpty()) {
        Card(modifier = modifier.padding(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Failed to load seasons", color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.titleSmall)
                Text(errorMessage, color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.bodySmall)
                if (onRetry != null) {
                    TextButton(onClick = onRetry) {
                        Text("Retry")
                    }
                }
            }
        }
        return
    }

    // With no seasons and no error, nothing is drawn, and the effects and tab state below are
    // never set up.
    if (seasons.isEmpty()) {
        return
    }

    // 0 selects the season overview, n > 0 selects the episodes of seasons[n - 1]
    val state = remember {
        mutableIntStateOf(0)
    }

    // Keyed on currentEpisode and seasons, so it runs again whenever either changes. Example: if
    // the current episode's seasonId matches seasons[2].id, the tab becomes 3. If no season
    // matches, the current tab is kept.
    LaunchedEffect(currentEpisode, seasons) {
        if (currentEpisode != null && currentEpisode.isEpisode()) {
            val seasonIndex = seasons.indexOfFirst { it.id == currentEpisode.seasonId }
            if (seasonIndex >= 0) {
                state.intValue = seasonIndex + 1
            }
        }
    }

    // Runs after each tab change. The overview tab (0) and out-of-range values do nothing. Loading
    // is requested only when episodesMap has no key for the season, so a season stored with an
    // empty list counts as loaded and is not requested again.
    LaunchedEffect(state.intValue, seasons) {
        if (state.intValue > 0 && state.intValue <= seasons.size) {
            val season = seasons[state.intValue - 1]
            val seasonId = season.id
            // A season without a seriesId cannot be requested and is skipped without any message.
            val seriesId = season.seriesId ?: return@LaunchedEffect

            if (!episodesMap.containsKey(seasonId)) {
                onLoadEpisodes(seriesId, seasonId!!)
            }
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Tab positions mirror the state: position 0 is the overview and season i sits at position
        // i + 1.
        SecondaryScrollableTabRow(selectedTabIndex = state.intValue,
            modifier = Modifier.fillMaxWidth(),
            containerColor = Color.Transparent,
            edgePadding = 16.dp) {
            Tab(selected = state.intValue == 0, onClick = { state.intValue = 0 }, text = {
                Text("Seasons")
            })
            seasons.forEachIndexed { index, season ->
                Tab(selected = state.intValue == index + 1, onClick = { state.intValue = index + 1 }, text = {
                    Text(season.name ?: "Season ${index + 1}")
                })
            }
        }

        // On the overview, each card stands for a season, and clicking it passes the season model
        // itself to onEpisodeClick.
        if (state.intValue == 0) {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(horizontal = 16.dp)
            ) {
                items(seasons) { season ->
                    EpisodeCard(
                        model = season,
                        isCurrent = false,
                        onClick = { onEpisodeClick(season) },
                        brush = bgBrush,
                        selected = selected
                    )
                }
            }
        } else {
            // Tab n maps back to seasons[n - 1], the same rule the loading effect uses.
            val selectedSeason = seasons[state.intValue - 1]
            val episodes = episodesMap[selectedSeason.id] ?: emptyList()
            // An empty list covers both "not loaded yet" and "loaded with no episodes". The single
            // loading flag decides whether a spinner or the not-found text is shown.
            if (episodes.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    if (loading) {
                        CircularProgressIndicator()
                    } else {
                        Text(getLocalized(R.string.episodes_not_found), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            } else {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp)
                ) {
                    // Only the episode whose id equals the current episode's id is drawn as
                    // current.
                    items(episodes) { episode ->
                        EpisodeCard(
                            model = episode,
                            isCurrent = episode.id == currentEpisode?.id,
                            onClick = { onEpisodeClick(episode) },
                            brush = bgBrush,
                            selected = selected
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun EpisodeCard(
    model: MediaModel,
    isCurrent: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    brush: Brush? = null,
    selected: Boolean = false,
) {
    // Uses the primary image and falls back to the backdrop. The value is recomputed only when
    // model.image changes.
    val cover = remember(model.image) { model.image?.primary ?: model.image?.backdrop }
    // The default colours depend on isCurrent. Artwork-based colour extraction is requested only
    // when selected is true, and the returned colours drive the container, title and date below.
    val colors = rememberArtworkCardColors(
        imageUrl = cover,
        containerColor = if (isCurrent) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        primaryTextColor = if (isCurrent) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface,
        secondaryTextColor = if (isCurrent) MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f) else MaterialTheme.colorScheme.onSurfaceVariant,
        extractArtwork = selected,
        animationLabel = "episode_card_container_color"
    )

    // Cards have a fixed width of 160dp. The current episode stands out with elevation 8dp instead
    // of 2dp and a 2dp primary-coloured border.
    Card(
        modifier = modifier
            .width(160.dp)
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.cardColors(containerColor = colors.containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isCurrent) 8.dp else 2.dp),
        border = if (isCurrent) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
    ) {
        // When a brush is given, it is painted over the card's container colour behind all of the
        // content.
        Column(modifier = if (brush != null) Modifier.background(brush) else Modifier) {
            Box {
                // The artwork is cropped to 16:9. The container colour fills that area while the
                // image loads or when there is no cover.
                AsyncImage(
                    model = cover,
                    contentDescription = model.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .background(colors.containerColor),
                    contentScale = ContentScale.Crop
                )

                // The duration badge appears only when getDurationFormatted returns a non-null
                // string, pinned to the image's bottom-right corner.
                getDurationFormatted(model)?.let {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(6.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color.Black.copy(alpha = 0.65f))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(it, color = Color.White, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }

            Column(modifier = Modifier.padding(8.dp)) {
                // Example: indexNumber 3 with name "Pilot" gives "3. Pilot", and with a null name
                // it gives "3. ". Without an index number, the name alone is used, or an empty
                // string.
                val title = if (model.indexNumber != null) {
                    "${model.indexNumber}. ${model.name ?: ""}"
                } else {
                    model.name ?: ""
                }
                Text(
                    title,
                    color = colors.primaryTextColor,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // A missing air date shows "-", aligned to the right edge of the card.
                Text(
                    model.airDate ?: "-",
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.secondaryTextColor,
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
