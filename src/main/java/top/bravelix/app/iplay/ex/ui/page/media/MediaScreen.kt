/*
 * Shows the details page for one media item and routes its navigation. MediaScreen is the
 * back-stack entry: it turns navigation requests into pushes and pops on LocalBackStack and hands
 * them to MediaScreenContent. MediaScreenContent collects the ViewModel's UI, player-config,
 * navigation and background-color state, starts loading for mediaId, and shows a loader, an error
 * view or MediaContent. User actions go to the ViewModel, which emits a MediaNavigationEvent; a
 * LaunchedEffect dispatches it to the matching callback and then clears it. MediaContent lays out
 * backdrops, info, seasons or similar items, and actors in a LazyColumn.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import android.app.Application
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.microsoft.fluent.mobile.icons.R
import kotlinx.serialization.Serializable
import org.koin.compose.koinInject
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.page.LocalPageStyle
import top.bravelix.app.iplay.ex.ui.page.PageStyle
import top.bravelix.app.iplay.ex.ui.page.album.AlbumScreen
import top.bravelix.app.iplay.ex.ui.page.episode.EpisodeScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.model.ActorModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.util.DeviceUtil

/**
 * Back-stack entry for one media page. As a data class, two entries with the same mediaId and
 * title compare equal, and onBack relies on that.
 */
@Serializable
data class MediaScreen(
    val mediaId: String,
    val title: String
) : Screen {
    @Composable
    override fun Content() {
        val stack = LocalBackStack.current
        // Removes the last stack entry equal to this screen. lastIndexOf gives -1 when there is
        // none, and takeIf turns that into no removal. Example: with [Home, Media(a,A),
        // Media(b,B), Media(a,A)], index 3 is removed and the earlier Media(a,A) stays.
        val onBack: () -> Unit = { stack.lastIndexOf(this).takeIf { it >= 0 }?.let { stack.removeAt(it) } }
        // Player navigation is a no-op here
        val onPlayer: (String) -> Unit = { _ -> }
        // Actor taps push an AlbumScreen built from the actor's id and name plus the fixed string
        // "Actor".
        val onActor: (String, String) -> Unit = { actorId, actorName ->
            stack.add(AlbumScreen(actorId, actorName, "Actor"))
        }
        // Opening another item pushes a fresh MediaScreen on top, so going back returns to this
        // one.
        val onMedia: (String, String) -> Unit = { newMediaId, newTitle ->
            stack.add(MediaScreen(newMediaId, newTitle))
        }
        // Episode-list requests push an EpisodeScreen with the series id, the season id and the
        // title.
        val onEpisode: (String, String, String) -> Unit = { seriesId, seasonId, episodeTitle ->
            stack.add(EpisodeScreen(seriesId, seasonId, episodeTitle))
        }

        MediaScreenContent(
            mediaId = mediaId,
            title = title,
            onNavigateBack = onBack,
            onNavigateToPlayer = onPlayer,
            onNavigateToActor = onActor,
            onNavigateToMedia = onMedia,
            onNavigateToEpisode = onEpisode
        )
    }
}

/**
 * The default viewModel is keyed by "$mediaId:$title", so each id/title pair gets its own instance
 * in the current ViewModel store owner. Example: key "42:Dune". Two pages with the same pair share
 * one instance.
 */
@Composable
fun MediaScreenContent(
    mediaId: String,
    title: String,
    onNavigateBack: () -> Unit,
    onNavigateToPlayer: (String) -> Unit,
    onNavigateToActor: (String, String) -> Unit,
    onNavigateToMedia: (String, String) -> Unit,
    onNavigateToEpisode: (String, String, String) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier,
    viewModel: MediaViewModel = viewModel(
        key = "$mediaId:$title",
        factory = MediaViewModel.factory(LocalContext.current.applicationContext as Application)
    )
) {

    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // and event updates pause while the page is in the background.
    val uiState by viewModel.mediaUiState.collectAsStateWithLifecycle()
    val playerConfigState by viewModel.playerConfigState.collectAsStateWithLifecycle()
    val navigationEvent by viewModel.navigationEvents.collectAsStateWithLifecycle()
    // A null background color falls back to transparent, and the gradient below uses the same
    // value.
    val bgColor = viewModel.bgColor.collectAsStateWithLifecycle().value ?: Color.Transparent

    val appearancePreferences = koinInject<AppearancePreferences>()
    // This preference is passed to the season section as selected and to the similar section as
    // artworkCardColors.
    val artworkCardColors by appearancePreferences.artworkCardColors.collectAsState()

    // The gradient runs from transparent at the top to the background color at 35% alpha. An
    // infinite endY stretches it over the whole drawn height.
    val style = PageStyle(Brush.verticalGradient(
        colors = listOf(Color.Transparent, bgColor.copy(alpha = 0.35f)),
        startY = 0f,
        endY = Float.POSITIVE_INFINITY
    ))

    // Keyed on mediaId only, so initialize runs again when the id changes but not when only the
    // title does. Recomposition alone does not rerun it.
    LaunchedEffect(mediaId) {
        viewModel.initialize(mediaId, title)
    }

    // Restarts whenever the collected event changes by equality. A null value does nothing.
    LaunchedEffect(navigationEvent) {
        navigationEvent?.let { event ->
            try {
                // This when is exhaustive over the sealed class, so a new event subtype needs a
                // branch here.
                when (event) {
                    is MediaNavigationEvent.NavigateToPlayer -> {
                        onNavigateToPlayer(event.mediaId)
                    }
                    is MediaNavigationEvent.NavigateToActor -> {
                        onNavigateToActor(event.actorId, event.actorName)
                    }
                    is MediaNavigationEvent.NavigateToMedia -> {
                        onNavigateToMedia(event.mediaId, event.title)
                    }
                    is MediaNavigationEvent.NavigateToEpisode -> {
                        onNavigateToEpisode(event.seriesId, event.seasonId, event.title)
                    }
                }
            } catch (e: Exception) {
                // Callback failures are logged here instead of propagating out of the effect.
                log.error("Navigation error: ${e.message}", e)
            } finally {
                // Runs in finally, so the ViewModel is told the event was consumed whether or not
                // the callback succeeded.
                viewModel.clearNavigationEvent()
            }
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            CustomTopAppBar(
                title = {
                    val media = uiState.media
                    val displayTitle = if (media?.isEpisode() == true) {
                        // Episodes show their series name, falling back to the passed title when
                        // seriesName is null. Every other type shows the passed title.
                        media.seriesName ?: title
                    } else {
                        title
                    }
                    Text(
                        text = displayTitle,
                        modifier = Modifier
                            .fillMaxWidth(PAGE_TITLE_MAX_WIDTH_PERCENT)
                            .basicMarquee(
                                iterations = Int.MAX_VALUE,
                                initialDelayMillis = MARQUEE_INITIAL_DELAY_MS,
                            ),
                        textAlign = TextAlign.Center,
                        maxLines = MAX_LINE
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Go Back",
                        )
                    }
                },
                actions = {
                    if (!DeviceUtil.isTV) {
                        // The favorite toggle is left out on TV devices. On other devices its
                        // icon, description and tint all follow uiState.isFavorite.
                        IconButton(
                            onClick = { viewModel.toggleFavorite() }
                        ) {
                            Icon(
                                imageVector = if (uiState.isFavorite) getVector(R.drawable.ic_fluent_heart_24_filled)
                                else getVector(R.drawable.ic_fluent_heart_24_regular),
                                contentDescription = if (uiState.isFavorite) "Remove from favorites" else "Add to favorites",
                                tint = if (uiState.isFavorite) Color.Red else MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            )
        },
        containerColor = bgColor,
        content = {
            CompositionLocalProvider(
                LocalPageStyle provides style,
            ) {

                // Applies the Scaffold's inner padding so the content starts below the top bar.
                Box(modifier = Modifier.padding(it)) {
                    when {
                        // The spinner shows only while nothing has loaded yet. A reload with media
                        // already present keeps the content on screen.
                        uiState.isLoading && uiState.media == null -> {
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator()
                            }
                        }

                        // Errors take over the page only when there is no media to show. Retry
                        // clears the error first and then calls initialize again with the same id
                        // and title.
                        uiState.error != null && uiState.media == null -> {
                            ErrorContent(
                                message = uiState.error ?: "Error loading media",
                                onRetry = {
                                    viewModel.clearError()
                                    viewModel.initialize(mediaId, title)
                                },
                                modifier = Modifier.fillMaxSize()
                            )
                        }

                        else -> {
                            // If media is null while not loading and with no error, this branch
                            // draws nothing inside the Scaffold.
                            uiState.media?.let { currentMedia ->
                                MediaContent(
                                    media = currentMedia,
                                    detailMedia = uiState.detailMedia,
                                    seasons = uiState.seasons,
                                    similarMedia = uiState.similar,
                                    episodesMap = uiState.episodesMap,
                                    seasonsLoading = uiState.seasonsLoading,
                                    similarLoading = uiState.similarLoading,
                                    similarError = uiState.similarError,
                                    seasonsError = uiState.seasonsError,
                                    selectedBackdropIndex = uiState.selectedBackdropIndex,
                                    onSelectBackdrop = { index -> viewModel.selectBackdrop(index) },
                                    onBackdropColor = { color -> viewModel.setBackground(color) },
                                    onPlay = { viewModel.navigateToPlayer() },
                                    onShowPlayerConfig = { viewModel.showPlayerConfig() },
                                    onActorClick = { actor -> viewModel.navigateToActor(actor.id, actor.name) },
                                    onEpisodeClick = { media ->
                                        if (media.type == "Season") {
                                            // Items of type "Season" open the episode list for
                                            // that series and season, passing a null name as an
                                            // empty string. Any other type goes straight to the
                                            // player with that item.
                                            viewModel.navigateToEpisode(media.seriesId, media.id, media.name ?: "")
                                        } else {
                                            viewModel.navigateToPlayer(media)
                                        }
                                    },
                                    onMediaClick = { media -> viewModel.navigateToMedia(media.id, media.name ?: "") },
                                    onSeasonSelect = { currentSeriesId, seasonId ->
                                        viewModel.loadEpisodesForSeason(currentSeriesId, seasonId)
                                    },
                                    onRetrySimilar = { viewModel.retryLoadSimilar() },
                                    onRetrySeasons = { viewModel.retryLoadSeasons() },
                                    artworkCardColors = artworkCardColors,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        }
                    }
                }
            }
        },
    )

    // The config sheet is drawn outside the Scaffold, and only when media is loaded and the sheet
    // state is visible.
    uiState.media?.let { currentMedia ->
        if (playerConfigState.isVisible) {
            // On play, the three track choices are stored on the ViewModel first. Then
            // navigateToPlayer is called with the chosen kernel.
            PlayerConfigBottomSheet(
                media = currentMedia,
                onDismiss = { viewModel.hidePlayerConfig() },
                onPlayClick = { videoTrack, audioTrack, subtitleTrack, playerKernel ->
                    viewModel.selectVideoTrack(videoTrack)
                    viewModel.selectAudioTrack(audioTrack)
                    viewModel.selectSubtitleTrack(subtitleTrack)
                    viewModel.navigateToPlayer(playerKernel = playerKernel)
                }
            )
        }
    }
}

/**
 * Builds the scrolling body in a fixed order: backdrop, then info, then seasons for series,
 * episode or season items or similar titles for movies, then actors. Items that match none of
 * those flags get only the backdrop, info and actors.
 */
@Composable
private fun MediaContent(
    media: MediaModel,
    detailMedia: MediaModel?,
    seasons: List<MediaModel>,
    similarMedia: List<MediaModel>,
    episodesMap: Map<String, List<MediaModel>>,
    seasonsLoading: Boolean,
    similarLoading: Boolean,
    similarError: String?,
    seasonsError: String?,
    selectedBackdropIndex: Int,
    onSelectBackdrop: (Int) -> Unit,
    onBackdropColor: (Color?) -> Unit = {},
    onPlay: () -> Unit,
    onShowPlayerConfig: () -> Unit,
    onActorClick: (ActorModel) -> Unit,
    onEpisodeClick: (MediaModel) -> Unit,
    onMediaClick: (MediaModel) -> Unit,
    onSeasonSelect: (String, String) -> Unit,
    onRetrySimilar: () -> Unit,
    onRetrySeasons: () -> Unit,
    artworkCardColors: Boolean,
    modifier: Modifier = Modifier
) {
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(top = 8.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            val backdrops = media.image?.allBackdrops ?: listOf(media.image.primary)
            // Only movies and series show every backdrop; other types show the primary image
            val backdropCount = if (media.type.lowercase() in listOf("movie", "series")) {
                backdrops
            } else {
                listOf(media.image.primary)
            }
            BackdropSection(
                backdrops = backdropCount,
                selectedIndex = selectedBackdropIndex,
                onBackdropSelected = onSelectBackdrop,
                onColorExtracted = onBackdropColor,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = PAGE_HORIZONTAL_PADDING.dp),
            )
        }

        item {
            MediaInfoSection(
                media = media,
                detailMedia = detailMedia,
                onPlay = onPlay,
                onShowPlayerConfig = onShowPlayerConfig,
                modifier = Modifier.fillMaxWidth()
            )
        }

        when {
            // The season section appears only once the list is non-empty. While the list is empty
            // it is skipped entirely, including its loading and error states.
            media.isSeries || media.isEpisode || media.isSeason -> {
                if (seasons.isNotEmpty()) {
                    item {
                        // Only an episode is passed as the current episode. Season and series
                        // pages pass null.
                        val currentEpisode = if (media.isEpisode) media else null
                        SeasonSection(
                            seasons = seasons,
                            episodesMap = episodesMap,
                            currentEpisode = currentEpisode,
                            loading = seasonsLoading,
                            errorMessage = seasonsError,
                            onEpisodeClick = { episode -> onEpisodeClick(episode) },
                            onLoadEpisodes = { seriesId, seasonId -> onSeasonSelect(seriesId, seasonId) },
                            onRetry = onRetrySeasons,
                            modifier = Modifier.fillMaxWidth(),
                            selected = artworkCardColors,
                        )
                    }
                }
            }

            media.isMovie -> {
                // Similar titles are hidden on TV devices.
                if (!DeviceUtil.isTV) {
                    item {
                        SimilarSection(
                            similarMedia = similarMedia,
                            isLoading = similarLoading,
                            error = similarError,
                            onMediaClick = onMediaClick,
                            onRetry = { onRetrySimilar() },
                            modifier = Modifier.fillMaxWidth(),
                            artworkCardColors = artworkCardColors,
                        )
                    }
                }
            }
        }

        // Prefers the detailed item's actors; an empty or null list there falls back to
        // media.actors, and an exception while reading them yields null. Example: detail actors []
        // and media actors [A, B] gives [A, B].
        val actors: List<ActorModel>? = try {
            detailMedia?.actors?.ifEmpty { null } ?: media.actors
        } catch (_: Exception) {
            null
        }
        // A null or empty actor list adds no actor section.
        actors?.let { list ->
            if (list.isNotEmpty()) {
                item {
                    ActorSection(
                        actors = list,
                        onActorClick = onActorClick,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Shows a fixed headline, then the given message and a Retry button, all centered in a padded
 * column.
 */
@Composable
private fun ErrorContent(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Failed to load media",
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.error
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(16.dp))

        Button(onClick = onRetry) {
            Text("Retry")
        }
    }
}

/**
 * Logger used by the navigation effect's catch block.
 */
private val log by logger()

/**
 * Applied in dp as horizontal padding around the backdrop section only.
 */
private const val PAGE_HORIZONTAL_PADDING = 16
/**
 * The title takes 85% of the top bar's available width and scrolls as a marquee after a 1000 ms
 * initial delay, repeating Int.MAX_VALUE times.
 */
private const val PAGE_TITLE_MAX_WIDTH_PERCENT = 0.85f
private const val MARQUEE_INITIAL_DELAY_MS = 1000
/**
 * Keeps the title to one line, so long titles scroll through the marquee instead of wrapping.
 */
private const val MAX_LINE = 1
