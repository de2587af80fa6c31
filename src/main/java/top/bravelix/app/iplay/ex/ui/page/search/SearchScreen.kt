/*
 * Provides the search page: a serializable Screen object gets a SearchViewModel and hands it, with
 * the shared back stack, to SearchScreenContent. That composable collects the view model's UI
 * state and a nullable one-shot navigation event. The state drives the search bar, the suggestion
 * section, the result grid and the top-bar loading indicator, and each user action calls back into
 * the view model. A NavigateToMedia event pushes a MediaScreen onto the back stack and is then
 * cleared through the view model.
 */
package top.bravelix.app.iplay.ex.ui.page.search

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavBackStack
import com.microsoft.fluent.mobile.icons.R.drawable
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.components.TopAppBarLoadingIndicator
import top.bravelix.app.iplay.ex.ui.page.media.MediaScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Serializable lets kotlinx.serialization encode it, and because it is an object, every navigation
 * to search uses the same single instance.
 */
@Serializable
object SearchScreen: Screen {
    @Composable
    override fun Content() {
        val context = LocalContext.current
        val backStack = LocalBackStack.current
        // viewModel() keeps one instance per ViewModelStoreOwner across recompositions, so the
        // factory only runs when none exists yet; it is given the application context cast to
        // Application.
        val viewModel: SearchViewModel = viewModel(
            factory = SearchViewModel.factory(
                context.applicationContext as Application
            )
        )
        // The stack read from LocalBackStack here is the same one that content pushes MediaScreen
        // onto and pops on back.
        SearchScreenContent(viewModel, backStack)
    }
}

/**
 * Interactive Search Screen UI
 *
 * Features:
 * - Search bar with text input field
 * - Suggestion list section with toggle button
 * - Search results grid display
 * - Navigation back in top bar
 * - Loading state indicator
 *
 * @param model SearchViewModel containing all search state
 * @param stack NavBackStack for navigation back handling
 */
@Composable
fun SearchScreenContent(
    model: SearchViewModel,
    stack: NavBackStack<Screen>,
) {
    // collectAsState recomposes this screen on every new SearchUiState emitted by the view model.
    val state by model.searchUiState.collectAsState()
    // Keying the LaunchedEffect below on this value restarts the effect each time the event
    // changes, including when it is cleared.
    val event by model.navigationEvents.collectAsState()

    // Navigation event handling
    // Handles SearchNavigationEvent.NavigateToMedia events by adding MediaScreen to navigation stack
    LaunchedEffect(event) {
        // When the event is null the let block is skipped, so the effect does nothing until a new
        // event arrives.
        event?.let { navEvent ->
            when (navEvent) {
                is SearchNavigationEvent.NavigateToMedia -> {
                    // Clearing after the push matters: an uncleared event could push the same
                    // MediaScreen again if the effect later restarts with that value.
                    stack.add(
                        MediaScreen(
                            navEvent.mediaId,
                            navEvent.title,
                        ),
                    )
                    // Clear event after handling
                    model.clearNavigationEvent()
                }
            }
        }
    }

    // A clicked result with a null id, title or type is passed to navigateToMedia as an empty
    // string, and scrolling near the end hands paging to loadNextPageIfNeeded.
    Scaffold(
        topBar = {
            CustomTopAppBar(title = {
                Text(text = stringResource(R.string.search))
            }, navigationIcon = {
                // Back navigation button (only shown when navigation stack has more than one item)
                if (stack.size > 1) {
                    // Because of the size check, this pop can never remove the root entry and
                    // leave the stack empty.
                    IconButton(onClick = { stack.removeLastOrNull() }) {
                        // A null contentDescription means the back icon gets no spoken label of
                        // its own.
                        Icon(
                            imageVector = getVector(drawable.ic_fluent_arrow_left_24_regular),
                            contentDescription = null,
                        )
                    }
                }
                TopAppBarLoadingIndicator(
                    color = MaterialTheme.colorScheme.onSurface,
                    rotating = state.isLoading,
                    onClick = model::refresh,
                )
            }, actions = {
                // Toggle suggestion section button
                IconButton(onClick = { model.toggleSuggestion() }) {
                    Icon(
                        imageVector = getVector(drawable.ic_fluent_slide_text_24_filled),
                        contentDescription = stringResource(R.string.toggle_suggestions),
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                }
            })
        },
        containerColor = Color.Transparent,
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding),
        ) {
            // Search bar
            SearchBar(
                query = state.keyword,
                onQueryChange = { model.updateKeyword(it) },
                onSubmit = { model.submitSearch(it) },
            )

            // Suggestion section, toggled via the top bar button
            SuggestionSection(
                suggestions = state.suggestions,
                visible = state.isSuggestionVisible,
                onSuggestionClick = { model.onSuggestionClick(it) },
            )

            // Search result grid with pagination
            SearchResultGrid(
                media = state.searchResults,
                onMediaClick = { mediaModel -> 
                    model.navigateToMedia(
                        mediaId = mediaModel.id ?: "",
                        title = mediaModel.title ?: "",
                        mediaType = mediaModel.type ?: ""
                    )
                },
                onLoadMore = model::loadNextPageIfNeeded,
                isLoadingMore = state.isLoadingMore,
            )
        }
    }
}
