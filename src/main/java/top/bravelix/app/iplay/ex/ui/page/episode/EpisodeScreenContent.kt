/*
 * Renders the episode list for one season of a series, with a back button and a favorite toggle in
 * the top bar. The public composable gets an EpisodeViewModel, initializes it with the navigation
 * arguments, and picks a loading, error, empty or content view from its uiState. Taps and retries
 * call into the view model. Navigation comes back as one-shot events read from navigationEvents,
 * passed to the caller's callbacks and then cleared. The private EpisodeContent draws the grid, an
 * optional refresh indicator, and a snackbar for errors that happen while episodes are already
 * shown.
 */
package top.bravelix.app.iplay.ex.ui.page.episode

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.microsoft.fluent.mobile.icons.R
import org.slf4j.Logger
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.presentation.components.pullrefresh.PullRefreshBox
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.page.episode.components.EpisodeEmptyState
import top.bravelix.app.iplay.ex.ui.page.episode.components.EpisodeErrorState
import top.bravelix.app.iplay.ex.ui.page.episode.components.EpisodeGrid
import top.bravelix.app.iplay.ex.ui.page.episode.components.EpisodeLoadingState
import top.bravelix.app.iplay.ex.ui.page.episode.components.EpisodeRefreshingState
import top.bravelix.app.iplay.ex.ui.page.episode.components.NetworkErrorSnackbar
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.util.DeviceUtil


/**
 * The default view model is keyed by "$seriesId:$seasonId", so each season gets its own instance
 * in the current ViewModelStoreOwner. For example, "12:3" and "12:4" never share a cached list.
 * The factory takes the Application from LocalContext by casting the application context.
 */
@Composable
fun EpisodeScreenContent(
    seriesId: String,
    seasonId: String,
    title: String,
    onNavigateBack: () -> Unit,
    onNavigateToPlayer: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: EpisodeViewModel = viewModel<EpisodeViewModel>(
        key = "$seriesId:$seasonId",
        factory = EpisodeViewModel.factory(LocalContext.current.applicationContext as Application)
    )
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // changes made in the background show up on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val navigationEvents by viewModel.navigationEvents.collectAsStateWithLifecycle()

    // Initialize the ViewModel with navigation parameters
    LaunchedEffect(seriesId, seasonId, title) {
        // This effect restarts whenever seriesId, seasonId or title changes, so a changed title
        // alone also calls initialize again.
        viewModel.initialize(seriesId, seasonId, title)
    }

    // Handle navigation events
    LaunchedEffect(navigationEvents) {
        // A null value means no pending event. Because the effect is keyed on the event value,
        // each new event cancels and restarts the block.
        navigationEvents?.let { event ->
            try {
                when (event) {
                    is EpisodeNavigationEvent.NavigateToPlayer -> {
                        onNavigateToPlayer(event.episodeId)
                    }
                    is EpisodeNavigationEvent.NavigateBack -> {
                        onNavigateBack()
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the navigation callbacks are logged and swallowed, so a failing
                // callback does not crash composition.
                log.error("Navigation error: ${e.message}", e)
            } finally {
                // Clearing runs in finally, so the event is consumed whether the callback
                // succeeded or threw.
                viewModel.clearNavigationEvent()
            }
        }
    }

    // State for pull-to-refresh
    val isRefreshingState = remember { mutableStateOf(uiState.isRefreshing) }

    // Update refresh state when ViewModel state changes
    LaunchedEffect(uiState.isRefreshing) {
        // The remembered state is created once from the first uiState. This effect copies later
        // isRefreshing values into it, because PullRefreshBox takes a MutableState rather than a
        // plain Boolean.
        isRefreshingState.value = uiState.isRefreshing
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            CustomTopAppBar(
                title = {
                    Text(text = title, maxLines = 1)
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = getVector(R.drawable.ic_fluent_arrow_left_24_regular),
                            contentDescription = "Back",
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                },
                actions = {
                    if (!DeviceUtil.isTV && uiState.seasonInfo != null) {
                        // The favorite button is left out on TV devices, and it appears only after
                        // seasonInfo has loaded.
                        IconButton(
                            onClick = {
                                viewModel.toggleFavorite()
                            }
                        ) {
                            // Create heart icon vector
                            val heartIcon = if (uiState.isFavorite) {
                                getVector(R.drawable.ic_fluent_heart_24_filled)
                            } else {
                                getVector(R.drawable.ic_fluent_heart_24_regular)
                            }
                            
                            Icon(
                                imageVector = heartIcon,
                                contentDescription = if (uiState.isFavorite) {
                                    "Remove from favorites"
                                } else {
                                    "Add to favorites"
                                },
                                tint = if (uiState.isFavorite) {
                                    // The filled heart is tinted red; the outline heart uses the
                                    // normal surface content color.
                                    Color.Red
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                }
                            )
                        }
                    }
                }
            )
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Branches are checked in order and the first match wins. Loading is shown only when
            // there is no content, so a reload over existing episodes keeps the grid visible. The
            // error state takes precedence over the empty state. If no flag matches, the box stays
            // blank.
            when {
                uiState.isLoading && !uiState.showContent -> {
                    EpisodeLoadingState(
                        modifier = Modifier.fillMaxSize()
                    )
                }

                uiState.showErrorState -> {
                    // The fallback text covers the case where showErrorState is true but error is
                    // null.
                    val errorMessage = uiState.error ?: "Unknown error occurred"
                    // The error is cleared before retrying, so the error flag from the failed load
                    // does not persist into the new attempt.
                    EpisodeErrorState(
                        error = errorMessage,
                        onRetry = {
                            viewModel.clearError()
                            viewModel.retryLoadEpisodes()
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }

                uiState.showEmptyState -> {
                    EpisodeEmptyState(
                        modifier = Modifier.fillMaxSize(),
                        onRetry = {
                            viewModel.retryLoadEpisodes()
                        }
                    )
                }

                uiState.showContent -> {
                    // PullRefreshBox reads the mirrored refresh state, and its gesture calls
                    // refreshEpisodes rather than retryLoadEpisodes.
                    PullRefreshBox(
                        isRefreshingState,
                        onRefresh = {
                            viewModel.refreshEpisodes()
                        },
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // Here error is forwarded instead of switching to the full error view, so
                        // EpisodeContent can show it as a snackbar over the loaded list.
                        EpisodeContent(
                            episodes = uiState.episodes,
                            isRefreshing = uiState.isRefreshing,
                            error = uiState.error,
                            onEpisodeClick = { episode ->
                                viewModel.navigateToPlayer(episode.id)
                            },
                            onRetry = {
                                viewModel.clearError()
                                viewModel.retryLoadEpisodes()
                            },
                            onDismissError = {
                                viewModel.clearError()
                            },
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Stacks an optional refresh indicator above the grid and overlays an error snackbar at the bottom
 * center. The grid takes weight 1f, so it fills whatever height the indicator leaves.
 */
@Composable
private fun EpisodeContent(
    episodes: List<MediaModel>,
    isRefreshing: Boolean,
    error: String?,
    onEpisodeClick: (MediaModel) -> Unit,
    onRetry: () -> Unit,
    onDismissError: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Show refresh indicator
            if (isRefreshing) {
                // While refreshing, the indicator sits above the grid, and the grid's top padding
                // drops from 16.dp to 0.dp, so the indicator's height replaces that gap.
                EpisodeRefreshingState()
            }

            // Episode grid
            EpisodeGrid(
                episodes = episodes,
                onEpisodeClick = onEpisodeClick,
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = if (isRefreshing) 0.dp else 16.dp,
                    end = 16.dp,
                    bottom = 16.dp
                )
            )
        }

        // Show error snackbar for refresh errors
        if (error != null && episodes.isNotEmpty()) {
            // The snackbar appears only when there is an error and at least one episode. An error
            // with an empty list shows no snackbar here. Dismiss clears the error, and retry
            // clears it and then reloads.
            NetworkErrorSnackbar(
                error = error,
                onRetry = onRetry,
                onDismiss = onDismissError,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
            )
        }
    }
}
