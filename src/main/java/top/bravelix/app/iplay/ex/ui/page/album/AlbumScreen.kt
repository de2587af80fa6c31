/*
 * Renders an album's media as a Compose screen driven by AlbumViewModel. AlbumScreenContent gets
 * or creates the view model keyed by album id and media type, initializes it, collects its uiState
 * and hands that state to AlbumContent, which chooses loading, empty, error or grid content.
 * MediaGrid sizes its columns and cards from the first media's layout settings and reports the
 * last visible index so the view model can page. It wraps the grid in PullRefreshBox unless pull
 * refresh is disabled. The grid's scroll position is read from the view model when the grid state
 * is created and written back when the screen leaves composition, so the position survives
 * navigation.
 */
package top.bravelix.app.iplay.ex.ui.page.album

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavBackStack
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.common.type.SortType
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.presentation.components.pullrefresh.PullRefreshBox
import top.bravelix.app.iplay.model.MediaModel

// Navigation helper function
private fun handleMediaNavigation(media: MediaModel, backstack: NavBackStack<Screen>) {
    // Pushes the screen that createScreenForMedia builds for the media, so each call adds exactly
    // one entry to the back stack.
    backstack.add(createScreenForMedia(media))
}

/**
 * Album screen content.
 *
 * @param albumId Album ID
 * @param title Album title
 * @param mediaType Media type
 * @param onNavigateBack Called when user navigates back
 * @param onNavigateToMedia Called when user clicks on a media item
 * @param model ViewModel managing album state
 */
@Composable
fun AlbumScreenContent(
    albumId: String,
    title: String,
    mediaType: MediaType,
    onNavigateBack: () -> Unit,
    onNavigateToMedia: (MediaModel) -> Unit,
    pullRefreshDisabled: Boolean = false,
    modifier: Modifier = Modifier,
    model: AlbumViewModel = viewModel(
        key = "$albumId:${mediaType.name}",
        factory = AlbumViewModel.factory(
            LocalContext.current.applicationContext as Application,
        )
    )
) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest value.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // The saved index and offset are only used when the grid state is first created; later changes
    // to model.scrollIndex do not move an existing grid.
    val lazyGridState = rememberLazyGridState(model.scrollIndex, model.scrollOffset)
    val scope = rememberCoroutineScope()

    // Remembering the lambdas against the model keeps their identity stable across recompositions,
    // so children receiving them can skip; they are rebuilt only if a different model instance is
    // supplied.
    val onSortChange = remember(model) { { sortType: SortType -> model.sortMedias(sortType) } }
    // Pull and top-bar refresh pass false, while retry below relies on the default argument of
    // refreshData.
    val onRefresh = remember(model) { { model.refreshData(false) } }
    // The method reference receives the last visible item index from MediaGrid's scroll watcher.
    val onLoadMore = remember(model) { model::loadNextPageIfNeeded }
    val onRetry = remember(model) { { model.refreshData() } }
    val onDismissError = remember(model) { { model.clearError() } }
    // scrollToItem is a suspend call, so it runs in the composition's scope and jumps to the top
    // without animation.
    val onScrollToTop: () -> Unit = remember(lazyGridState, scope) {
        { scope.launch { lazyGridState.scrollToItem(0) } }
    }

    // Initialize the ViewModel with parameters
    LaunchedEffect(albumId, title, mediaType) {
        // Reruns whenever one of the three keys changes. A new album id or media type also yields
        // a different view model key, whereas a new title re-initializes the same instance.
        model.initialize(albumId, title, mediaType)
    }

    // Keyed on Unit, so the effect is set up once and its disposal runs only when this composable
    // leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            // The view model is written only when the position actually differs from what it
            // already holds.
            if (model.scrollIndex != lazyGridState.firstVisibleItemIndex
                || model.scrollOffset != lazyGridState.firstVisibleItemScrollOffset) {
                model.scrollIndex = lazyGridState.firstVisibleItemIndex
                model.scrollOffset = lazyGridState.firstVisibleItemScrollOffset
            }
        }
    }

    // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
    // step. An index of 100 gives false and 101 gives true.
    val showScrollToTop by remember {
        derivedStateOf { lazyGridState.firstVisibleItemIndex > 100 }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            when (val state = uiState) {
                is AlbumUiState.Success -> {
                    // With 24 loaded items and the title Album, the bar reads Album(24).
                    AlbumTopBar(
                        title = "$title(${state.medias.size})",
                        sortType = state.sortType,
                        isTelevisionDevice = false,
                        onSortChange = onSortChange,
                        onRefresh = onRefresh,
                        onBack = onNavigateBack,
                        pullRefreshDisabled = pullRefreshDisabled
                    )
                }

                else -> {
                    // Until media are loaded, the bar shows the plain title with a fixed Name sort
                    // and a no-op sort handler, so sorting only works in the Success state;
                    // refresh stays available.
                    AlbumTopBar(
                        title = title,
                        sortType = SortType.Name,
                        isTelevisionDevice = false,
                        onSortChange = { _ -> },
                        onRefresh = onRefresh,
                        onBack = onNavigateBack,
                        pullRefreshDisabled = pullRefreshDisabled
                    )
                }
            }
        },
        floatingActionButton = {
            if (showScrollToTop && !pullRefreshDisabled) {
                // Shown only once the user is past item 100 and pull refresh is enabled.
                FloatingActionButton(
                    onClick = onScrollToTop,
                    modifier = Modifier.padding(8.dp),
                    shape = CircleShape
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_vertical_align_top_24px),
                        contentDescription = stringResource(R.string.scroll_to_top)
                    )
                }
            }
        },
        containerColor = Color.Transparent,
    ) { paddingValues ->
        AlbumContent(
            uiState = uiState,
            lazyGridState = lazyGridState,
            onRefresh = onRefresh,
            onLoadMore = onLoadMore,
            onMediaClick = onNavigateToMedia,
            onRetry = onRetry,
            onDismissError = onDismissError,
            pullRefreshDisabled = pullRefreshDisabled,
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        )
    }
}

@Composable
private fun AlbumContent(
    uiState: AlbumUiState,
    lazyGridState: LazyGridState,
    onRefresh: () -> Unit,
    onLoadMore: (Int) -> Unit,
    onMediaClick: (MediaModel) -> Unit,
    onRetry: () -> Unit,
    onDismissError: () -> Unit,
    pullRefreshDisabled: Boolean,
    modifier: Modifier = Modifier
) {
    // A Success state with an empty list renders the same view as the Empty state.
    when (uiState) {
        is AlbumUiState.Loading -> {
            LoadingContent(modifier = modifier)
        }

        is AlbumUiState.Success -> {
            if (uiState.medias.isEmpty()) {
                EmptyContent(modifier = modifier)
            } else {
                MediaGrid(
                    medias = uiState.medias,
                    lazyGridState = lazyGridState,
                    onRefresh = onRefresh,
                    onLoadMore = onLoadMore,
                    onMediaClick = onMediaClick,
                    isRefreshing = uiState.isRefreshing,
                    isLoadingMore = uiState.isLoadingMore,
                    pullRefreshDisabled = pullRefreshDisabled,
                    modifier = modifier
                )
            }
        }

        is AlbumUiState.Error -> {
            // The Error state still carries previously loaded media, which are shown under the
            // error card.
            ErrorContent(
                errorMessage = uiState.message,
                medias = uiState.medias,
                lazyGridState = lazyGridState,
                onRetry = onRetry,
                onLoadMore = onLoadMore,
                onDismiss = onDismissError,
                onMediaClick = onMediaClick,
                pullRefreshDisabled = pullRefreshDisabled,
                modifier = modifier
            )
        }

        is AlbumUiState.Empty -> {
            EmptyContent(modifier = modifier)
        }
    }
}

@Composable
private fun LoadingContent(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

@Composable
private fun EmptyContent(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "No media found",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Stacks an error card over any media already loaded; the grid below takes the remaining height
 * through weight.
 */
@Composable
private fun ErrorContent(
    errorMessage: String,
    medias: List<MediaModel>,
    lazyGridState: LazyGridState,
    onRetry: () -> Unit,
    onLoadMore: (Int) -> Unit,
    onDismiss: () -> Unit,
    onMediaClick: (MediaModel) -> Unit,
    pullRefreshDisabled: Boolean,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxSize()) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.errorContainer
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp)
            ) {
                Text(
                    text = "Error",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = errorMessage,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Retry calls the view model's refresh, while dismiss clears the error through
                    // onDismiss.
                    TextButton(onClick = onRetry) {
                        Text(stringResource(R.string.retry))
                    }
                    TextButton(onClick = onDismiss) {
                        Text(stringResource(R.string.dismiss))
                    }
                }
            }
        }

        // In this grid, pull-to-refresh reuses onRetry, and both the refreshing and loading-more
        // indicators are forced off.
        if (medias.isNotEmpty()) {
            MediaGrid(
                medias = medias,
                lazyGridState = lazyGridState,
                onRefresh = onRetry,
                onLoadMore = onLoadMore,
                onMediaClick = onMediaClick,
                isRefreshing = false,
                isLoadingMore = false,
                pullRefreshDisabled = pullRefreshDisabled,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Media grid component with layout-aware card sizing.
 *
 * Column count, card width and aspect ratio are derived from the first media's layoutType;
 * music albums may use square cover art.
 */
@Composable
private fun MediaGrid(
    medias: List<MediaModel>,
    lazyGridState: LazyGridState,
    onRefresh: () -> Unit,
    onLoadMore: (Int) -> Unit,
    onMediaClick: (MediaModel) -> Unit,
    isRefreshing: Boolean,
    isLoadingMore: Boolean,
    pullRefreshDisabled: Boolean,
    modifier: Modifier = Modifier
) {
    // The preferences are resolved through Koin, and the artwork card colors are collected as
    // state and passed to every item.
    val appearancePreferences: AppearancePreferences = koinInject()
    val artworkCardColors by appearancePreferences.artworkCardColors.collectAsState()
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // screenWidthDp is already in dp units, so wrapping it with .dp changes no value.
    val screenWidth = configuration.screenWidthDp.dp

    // Recomputed when the media list or screen width changes. Only the first media is consulted,
    // so every card in a mixed list follows the first item's layout.
    val gridConfig = remember(medias, screenWidth) {
        if (medias.isNotEmpty()) {
            val firstMedia = medias.first()
            // A missing layout type falls back to None before its defaults are read.
            val layoutType = firstMedia.layoutType ?: MediaLayoutType.None

            // Each custom value falls back to the layout type's default. For a music album whose
            // layout is square for music, the fallback aspect ratio is 1.0, so cards are as tall
            // as they are wide.
            calculateGridConfig(
                screenWidth = screenWidth,
                mediaLayoutType = layoutType,
                isMusicAlbum = firstMedia.isMusicAlbum(),
                customCardWidth = firstMedia.layoutCardWidth(layoutType.getCardWidth()),
                customAspectRatio = firstMedia.layoutAspectRatio(
                    if (firstMedia.isMusicAlbum() && layoutType.isSquareForMusic()) 1.0f else layoutType.getAspectRatio()
                )
            )
        } else {
            // Default configuration when empty
            GridConfig(
                columns = 3,
                cardWidth = 120.dp,
                aspectRatio = 0.6666667f,
                spacing = AlbumConstants.GRID_SPACING
            )
        }
    }

    // Infinite scroll detection
    LaunchedEffect(lazyGridState, medias.size) {
        // Emits the index of the last visible item, or -1 before anything is laid out.
        // snapshotFlow emits only on change, but the effect restarts when medias.size changes, so
        // after a page is appended the current index is sent again even if the user has not
        // scrolled.
        snapshotFlow {
            lazyGridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
        }
            .collect { lastVisibleIndex ->
                onLoadMore.invoke(lastVisibleIndex)
            }
    }

    // Both branches build the same grid. When refresh is disabled, the caller's modifier goes
    // straight on the grid; otherwise it goes on the PullRefreshBox.
    if (pullRefreshDisabled) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(gridConfig.columns),
            modifier = modifier,
            state = lazyGridState,
            contentPadding = PaddingValues(AlbumConstants.GRID_PADDING),
            verticalArrangement = Arrangement.spacedBy(gridConfig.spacing),
            horizontalArrangement = Arrangement.spacedBy(gridConfig.spacing)
        ) {
            // Items are addressed by position with no stable key.
            items(medias.size) { index ->
                MediaItem(
                    media = medias[index],
                    onMediaClick = onMediaClick,
                    artworkCardColors = artworkCardColors
                )
            }

            // The spinner spans maxLineSpan, so it fills a whole row whatever the column count.
            if (isLoadingMore) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(AlbumConstants.LOADING_PADDING)
                        )
                    }
                }
            }
        }
    } else {
        // PullRefreshBox takes a MutableState, so a local state mirrors the parameter. Without a
        // key, remember uses only the first value, and the effect below carries later changes.
        val isRefreshingState = remember { mutableStateOf(isRefreshing) }

        // Runs after composition whenever isRefreshing changes, so the mirrored value updates one
        // frame after the parameter.
        LaunchedEffect(isRefreshing) {
            isRefreshingState.value = isRefreshing
        }

        // The caller's refresh callback is wrapped in a new lambda on each recomposition.
        PullRefreshBox(
            isRefreshing = isRefreshingState,
            onRefresh = { onRefresh() },
            modifier = modifier,
        ) {
            // Inside the refresh box the grid fills the box, which carries the caller's modifier.
            LazyVerticalGrid(
                columns = GridCells.Fixed(gridConfig.columns),
                modifier = Modifier.fillMaxSize(),
                state = lazyGridState,
                contentPadding = PaddingValues(AlbumConstants.GRID_PADDING),
                verticalArrangement = Arrangement.spacedBy(gridConfig.spacing),
                horizontalArrangement = Arrangement.spacedBy(gridConfig.spacing)
            ) {
                items(medias.size) { index ->
                    MediaItem(
                        media = medias[index],
                        onMediaClick = onMediaClick,
                        artworkCardColors = artworkCardColors
                    )
                }

                if (isLoadingMore) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.padding(AlbumConstants.LOADING_PADDING)
                            )
                        }
                    }
                }
            }
        }
    }
}
