/*
 * Renders the app's home page as a navigation screen with no arguments, backed by a HomeViewModel
 * built through its factory. The view model's UI state picks one of five bodies: loading, error,
 * site setup, empty or content. Item clicks call the view model's navigate methods instead of
 * touching the back stack. Each event then read from navigationEvents becomes a back-stack push or
 * a navigator page, and the view model is told to clear it. Locally remembered flags decide which
 * site sheets are drawn over the scaffold, and a SiteUpdateAction watcher registered with Bean
 * forces a refresh when a site update is announced.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.microsoft.fluent.mobile.icons.R.drawable

import kotlinx.serialization.Serializable

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.action.SiteUpdateAction
import top.bravelix.app.iplay.bean.INavigator
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.presentation.components.pullrefresh.PullRefreshBox
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.components.FullScreenLoadingIndicator
import top.bravelix.app.iplay.ex.ui.components.TopAppBarLoadingIndicator
import top.bravelix.app.iplay.ex.ui.page.LocalPageProps
import top.bravelix.app.iplay.ex.ui.page.account.AccountScreen
import top.bravelix.app.iplay.ex.ui.page.album.AlbumScreen
import top.bravelix.app.iplay.ex.ui.page.media.MediaScreen
import top.bravelix.app.iplay.ex.ui.page.musicplayer.MusicPlayerScreen
import top.bravelix.app.iplay.ex.ui.page.preferences.CloudSyncPreferencesScreen
import top.bravelix.app.iplay.ex.ui.page.preferences.PreferencesScreen
import top.bravelix.app.iplay.ex.ui.page.states.EmptyState
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.module.Bean

/**
 * As an object it carries no constructor arguments, so kotlinx.serialization encodes it with no
 * fields, in the same way as the other Screen objects pushed onto the back stack here, such as
 * PreferencesScreen and AccountScreen.
 */
@Serializable
object HomeScreen : Screen {
    @Composable
    override fun Content() {
        // 导航
        val context = LocalContext.current
        // Every destination below is opened by calling add on this back stack, except the web
        // page, which goes through the navigator.
        val backStack = LocalBackStack.current

        // ViewModel initialization via the view model factory
        val viewModel: HomeViewModel = viewModel<HomeViewModel>(
            factory = HomeViewModel.factory(context.applicationContext as Application)
        )

        // The listener forces a refresh of this screen's view model when a site update is announced.
        // Bean holds watchers weakly: remember keeps this one alive while the screen is shown.
        remember(viewModel) {
            // Keyed on viewModel, so a recomposition reuses the registered listener instead of
            // creating and registering a new one each time; only a different view model instance
            // produces a fresh watcher.
            object : SiteUpdateAction {
                override fun onSiteUpdate() {
                    viewModel.forceRefresh()
                }
            }.also { Bean.XWATCH(SiteUpdateAction::class.java, it) }
        }

        // UI States
        val uiState by viewModel.homeUiState.collectAsState()
        // A null value means no pending event; the effect below only acts when a value is present.
        val navigationEvents by viewModel.navigationEvents.collectAsState()
        // This may be null, and then web page events are dropped through the safe call, although
        // they are still cleared afterwards.
        val navigator: INavigator? = Bean.XGET(INavigator::class.java)

        // Modal states
        var isSwitchSiteDialogVisible by remember { mutableStateOf(false) }
        // Set only by the site selection sheet's add action, which also closes that sheet, so the
        // two sheets are not shown together through that path.
        var isAddSiteVisible by remember { mutableStateOf(false) }
        var isLineManagementVisible by remember { mutableStateOf(false) }

        // Pull-to-refresh state
        val refreshState = remember { mutableStateOf(false) }

        // Enhanced safe area support
        val layoutProps = LocalPageProps.current

        // Simplified navigation event handling
        LaunchedEffect(navigationEvents) {
            // The effect is keyed on the event, so each new event value restarts it; a null value
            // falls through the let block and does nothing.
            navigationEvents?.let { event ->
                when (event) {
                    is HomeNavigationEvent.NavigateToMedia -> {
                        backStack.add(MediaScreen(event.mediaId, event.title))
                    }
                    is HomeNavigationEvent.NavigateToAlbum -> {
                        // A missing album type becomes the string "None". The view-more handler
                        // passes "MusicAlbum" for music albums and null otherwise, so a plain
                        // album opens AlbumScreen(id, title, "None").
                        backStack.add(AlbumScreen(event.albumId, event.title, event.type ?: "None"))
                    }
                    is HomeNavigationEvent.NavigateToMusicPage -> {
                        // The music page event and the music player event both push
                        // MusicPlayerScreen with the same arguments, false included.
                        backStack.add(MusicPlayerScreen(event.mediaId, event.title, false))
                    }
                    is HomeNavigationEvent.NavigateToMusicPlayer -> {
                        backStack.add(MusicPlayerScreen(event.mediaId, event.title, false))
                    }
                    is HomeNavigationEvent.NavigateToWebPage -> {
                        // Web pages go through the navigator under the "web_page" route with the
                        // event's params, outside this screen's back stack.
                        navigator?.pushPage("web_page", event.params)
                    }
                    is HomeNavigationEvent.NavigateToSettingsPage -> {
                        backStack.add(PreferencesScreen)
                    }
                }
                // Runs after whichever branch matched, so the handled event is marked as consumed
                // and this effect does not act on it a second time.
                viewModel.clearNavigationEvent()
            }
        }

        // The Unit key runs the initial load once, when the screen enters composition;
        // recompositions do not reload it, while the refresh paths all call forceRefresh.
        LaunchedEffect(Unit) {
            viewModel.loadHomeContent()
        }

        // Use lifecycle-aware helper for better lifecycle management
        LifecycleAwareEffect(
            onStart = { },
            onStop = { }
        )

        // The transparent container lets whatever is drawn behind the screen show through the
        // scaffold.
        Scaffold(
            topBar = {
                CustomTopAppBar(
                    title = {
                        Text(text = stringResource(R.string.app_name))
                    },
                    leadingActions = {
                        TopAppBarLoadingIndicator(
                            rotating = uiState.isLoading,
                            onClick = viewModel::forceRefresh
                        )
                    },
                    actions = {
                        IconButton(
                            modifier = Modifier.navigationAccessibility(
                                label = stringResource(R.string.home_switch_site),
                                description = stringResource(R.string.home_switch_site_description),
                                onClick = { isSwitchSiteDialogVisible = true }
                            ),
                            onClick = { isSwitchSiteDialogVisible = true }) {
                            Icon(
                                imageVector = Icons.Default.Language,
                                contentDescription = null  // Let modifier handle accessibility
                            )
                        }
                    }
                )
            },
            containerColor = Color.Transparent
        ) { scaffoldPadding ->
            // Use TV-optimized and responsive layout
            TVOptimizedLayout { isTV ->
            when {
                // Loading state
                uiState.isLoading && uiState.albumCollections.isEmpty() -> {
                    // The branches are checked in order and the first match wins. The spinner
                    // appears only while loading with no collections yet. If collections already
                    // exist during a reload, the content stays on screen and only the top bar
                    // indicator rotates. This branch also comes before the error branch, so an
                    // error that arrives while the first load is still running stays hidden until
                    // loading ends. Only this body adds the bottom safe-content padding.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(scaffoldPadding)
                        .padding(bottom = layoutProps.safeContentPadding.calculateBottomPadding()),
                        contentAlignment = Alignment.Center
                    ) {
                        FullScreenLoadingIndicator()
                    }
                }
                
                // Error state
                !uiState.error.isNullOrEmpty() -> {
                    // The branch condition has already checked that error is neither null nor
                    // empty before the !! runs. Retry uses the same forceRefresh as the top bar
                    // indicator.
                    ErrorState(
                        error = uiState.error!!,
                        onRetry = { viewModel.forceRefresh() },
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(scaffoldPadding)
                    )
                }
                
                // Site setup state - show when no valid site is configured
                !uiState.hasValidSite -> {
                    // Reached only when no error is set and the site is not valid, so a missing
                    // site takes priority over the empty and content states.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(scaffoldPadding),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            EmptyState(
                                icon = getVector(drawable.ic_fluent_home_24_filled),
                                title = stringResource(R.string.home_no_site_configured),
                                message = stringResource(R.string.home_add_site_to_get_started)
                            )
                            Spacer(modifier = Modifier.height(24.dp))
                            // Adding a site opens AccountScreen, and cloud sync opens
                            // CloudSyncPreferencesScreen. This differs from the top bar sheet,
                            // which opens the login sheet in place.
                            SiteSetupButtons(
                                onAddSiteClick = { backStack.add(AccountScreen) },
                                onCloudSyncClick = { backStack.add(CloudSyncPreferencesScreen) }
                            )
                        }
                    }
                }
                
                // Empty state (no content but site is valid)
                uiState.albumCollections.isEmpty() && !uiState.isLoading -> {
                    // Reached with a valid site, no error and no collections once loading has
                    // finished.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(scaffoldPadding),
                        contentAlignment = Alignment.Center
                    ) {
                        EmptyState(
                            icon = Icons.Default.Language,
                            title = stringResource(R.string.home_no_content_available),
                            message = stringResource(R.string.home_pull_to_refresh)
                        )
                    }
                }
                
                // Content state
                else -> {
                    // The refreshing flag given here is the locally remembered state, not
                    // uiState.isLoading, while the pull gesture itself calls forceRefresh.
                    PullRefreshBox(
                        isRefreshing = refreshState,
                        onRefresh = { viewModel.forceRefresh() },
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 0.dp)
                    ) {
                        // The column scrolls vertically as one piece. On TV it also gets
                        // tvSafeArea, while other devices get no extra modifier.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                                .then(
                                    // Apply TV-specific safe area support
                                    if (isTV) Modifier.tvSafeArea() else Modifier
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Spacer(modifier = Modifier.height(0.dp))
                            
                            // Recommendation Carousel
                            if (uiState.recommendationMedias.isNotEmpty()) {
                                // The carousel is drawn only when there are recommendations. A
                                // missing id, title or type is passed as an empty string rather
                                // than null.
                                EnhancedCarouselSection(
                                    medias = uiState.recommendationMedias,
                                    onMediaClick = { media ->
                                        viewModel.navigateToMedia(media.id ?: "", media.title ?: "", media.type ?: "")
                                    },
                                    modifier = if (isTV) Modifier else Modifier.padding(horizontal = 0.dp),
                                    showAll = true,
                                    canScroll = true,
                                    variant = if (isTV) CarouselVariant.TV else CarouselVariant.Auto
                                )
                                Spacer(modifier = Modifier.height(24.dp))
                            }
                            
                            // Album Collections with enhanced carousels
                            AlbumCollectionSection(
                                albumCollections = uiState.albumCollections,
                                onItemClick = { media ->
                                    if (media.isMusicAlbum()) {
                                        // The music album check comes before the audio check, so
                                        // an item that passes both opens the music page. Items
                                        // that pass neither open MediaScreen through
                                        // navigateToMedia.
                                        viewModel.navigateToMusicPage(media.id ?: "", media.title ?: "")
                                    } else if (media.isAudio()) {
                                        viewModel.navigateToMusicPlayer(media.id ?: "", media.title ?: "")
                                    } else {
                                        viewModel.navigateToMedia(media.id ?: "", media.title ?: "", media.type ?: "")
                                    }
                                },
                                onViewMoreClick = { album ->
                                    viewModel.navigateToAlbum(album.id ?: "", album.title ?: "", if (album.isMusic()) "MusicAlbum" else null)
                                }
                            )
                            
                            Spacer(modifier = Modifier.height(16.dp))
                            
                            // The height equals the safe-content bottom padding, so the last
                            // collection can scroll clear of the bottom inset.
                            Spacer(modifier = Modifier.height(layoutProps.safeContentPadding.calculateBottomPadding()))
                        }
                    }
                }
            }
            } // End TVOptimizedLayout
        }
        
        // Dialog handling
        if (isSwitchSiteDialogVisible) {
            // Drawn after the scaffold, so it sits above it. getSites is called again on each
            // recomposition while the sheet is open, and the current site comes from the UI state
            // for highlighting the selection.
            SiteSelectionSheet(
                sites = viewModel.getSites(),
                currentSite = uiState.currentSite,
                onSiteSelect = { site -> viewModel.switchSite(site) },
                onAddSite = { 
                    isSwitchSiteDialogVisible = false
                    isAddSiteVisible = true 
                },
                onDeleteSite = { site -> viewModel.deleteSite(site) },
                onDismiss = { isSwitchSiteDialogVisible = false }
            )
        }
        
        if (isAddSiteVisible) {
            // Both dismissing and a completed add only hide this sheet; the added site is not
            // passed to the view model here.
            SiteLoginSheet(
                onDismiss = { isAddSiteVisible = false },
                onSiteAdded = { site -> 
                    isAddSiteVisible = false 
                }
            )
        }
        
        if (isLineManagementVisible) {
            LineManagementSheet(
                onDismiss = { isLineManagementVisible = false }
            )
        }
    }
}
