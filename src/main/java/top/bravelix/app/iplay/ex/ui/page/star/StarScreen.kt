/*
 * Favourites tab backed by a StarViewModel, keyed "star" and built with the application context.
 * The screen refreshes the model when first composed, registers a site-change watcher through
 * Bean.XWATCH, and renders starUiState as a spinner, an empty icon or the collection list.
 * Navigation takes two steps: clicks go through the model's navigate methods, and the effect
 * watching navigationEvents pushes the matching screen and then clears the event.
 */
package top.bravelix.app.iplay.ex.ui.page.star

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.action.SiteUpdateAction
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.page.LocalPageProps
import top.bravelix.app.iplay.ex.ui.page.album.AlbumScreen
import top.bravelix.app.iplay.ex.ui.page.episode.EpisodeScreen
import top.bravelix.app.iplay.ex.ui.page.media.MediaScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.module.Bean

/**
 * The favourites tab: one section per favourite type of the current site.
 */
@Serializable
object StarScreen : Screen {

    @Composable
    override fun Content() {
        val context = LocalContext.current
        val stack = LocalBackStack.current
        // The key ties this instance to the tab within the current ViewModelStore, so returning to
        // the tab reuses the same model.
        val model: StarViewModel = viewModel(
            key = "star",
            factory = StarViewModel.factory(context.applicationContext as Application)
        )
        // Opening the tab again shows what was favourited meanwhile; a site switch reloads through the
        // watcher, which remember keeps alive while the tab is shown (Bean holds watchers weakly).
        LaunchedEffect(model) { model.refresh() }
        // Keyed on the model, so a new watcher is created and registered only when the model
        // instance changes.
        remember(model) {
            object : SiteUpdateAction {
                override fun onSiteUpdate() = model.onSiteUpdate()
            }.also { Bean.XWATCH(SiteUpdateAction::class.java, it) }
        }
        // Lifecycle-aware collection stops while the screen is below STARTED.
        val state by model.starUiState.collectAsStateWithLifecycle()
        val event by model.navigationEvents.collectAsStateWithLifecycle()

        // The event stays set until cleared, so it is pushed once and then reset.
        LaunchedEffect(event) {
            // The when covers every sealed event plus null, so a new event type must be handled
            // here before the code compiles.
            when (val e = event) {
                is StarNavigationEvent.NavigateToMedia -> stack.add(MediaScreen(e.mediaId, e.title))
                is StarNavigationEvent.NavigateToEpisode -> stack.add(EpisodeScreen(e.seriesId, e.seasonId, e.title))
                is StarNavigationEvent.NavigateToAlbum -> stack.add(AlbumScreen(e.albumId, e.title, e.type))
                // null is the cleared state, so nothing is pushed or cleared.
                null -> return@LaunchedEffect
            }
            // After the clear, the event turns null and restarts this effect, which then returns
            // at once at the null branch.
            model.clearNavigationEvent()
        }

        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                CustomTopAppBar(title = {
                    Text(
                        text = getLocalized(R.string.menu_star),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                })
            }
        ) { padding ->
            val modifier = Modifier.fillMaxSize().padding(padding)
            when {
                // The spinner shows only while loading with nothing to display yet; a reload with
                // collections already held keeps the list on screen.
                state.isLoading && state.starCollections.isEmpty() -> Box(modifier, contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                // An invalid site shows the empty state even if collections are still held.
                !state.hasValidSite || state.starCollections.isEmpty() -> StarEmptyState(modifier)
                else -> Column(modifier.verticalScroll(rememberScrollState())) {
                    // The "more" action passes the type name as both the album id and the album
                    // type, with the collection name as its title.
                    StarCollectionList(
                        starCollections = state.starCollections,
                        onItemClick = { media -> openMedia(model, media) },
                        // "More" opens the full favourites list of that type.
                        onViewMoreClick = { star -> model.navigateToAlbum(star.type.name, star.name, star.type.name) }
                    )
                    // The bottom spacer keeps the last section clear of the page's safe bottom
                    // inset.
                    Spacer(Modifier.height(LocalPageProps.current.safeContentPadding.calculateBottomPadding()))
                }
            }
        }
    }

    private fun openMedia(model: StarViewModel, media: MediaModel) {
        // Media without an id is ignored on click, and a null title becomes an empty string.
        val id = media.id ?: return
        val title = media.title ?: ""
        // Order matters here: a music album wins over a season, and a season goes to episodes only
        // when it has a seriesId. Anything else, including a season with a null seriesId, opens
        // the media page.
        when {
            media.isMusicAlbum -> model.navigateToAlbum(id, title, "MusicAlbum")
            media.isSeason && media.seriesId != null -> model.navigateToEpisode(media.seriesId, id, title)
            else -> model.navigateToMedia(id, title)
        }
    }
}

@Composable
private fun StarEmptyState(modifier: Modifier) {
    // The empty state is a single centred icon, with the app description as its accessibility text
    // and no message text.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = getVector(com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_dust_24_filled),
            contentDescription = stringResource(R.string.app_description),
            tint = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.size(48.dp)
        )
    }
}
