/*
 * Shows one playlist's videos as a navigation destination that carries only the playlist id.
 * Content builds a view model keyed by that id, collects its playlist, item and loading flows, and
 * renders them through a top bar and a list. A selection manager over the items drives
 * multi-select, removal behind a confirmation dialog, sharing, and a media info dialog for a
 * single selected item. A reorder mode passes drag moves to the view model. Playback records play
 * history through the view model and opens PlayerActivity with the whole list of URIs and a start
 * index, while back presses leave reorder mode first, then clear the selection, and only then pop
 * the back stack.
 */
package top.bravelix.app.iplay.ex.ui.page.playlist

import android.app.Application
import android.content.Intent

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

import org.koin.compose.koinInject

import top.bravelix.app.iplay.ex.database.repository.PlaylistRepository
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.components.BrowserTopBar
import top.bravelix.app.iplay.ex.ui.page.dialogs.MediaInfoDialog
import top.bravelix.app.iplay.ex.ui.page.selection.rememberSelectionManager
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.utils.media.MediaInfoOps
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

/**
 * A screen key whose equality and serialized form come from playlistId alone, so the id is the
 * only value the route keeps; everything else is rebuilt from the view model each time Content
 * runs.
 */
@Serializable
data class PlaylistDetailScreen(val playlistId: Int) : Screen {

    /**
     * Recomposes whenever any collected flow or remembered local changes, so the values derived
     * below, such as videos and hasBackableState, are recomputed on every pass.
     */
    @Composable
    override fun Content() {
        // Used three ways: its application context feeds the view model factory, and the context
        // itself launches the player and the share sheet and loads media info.
        val context = LocalContext.current
        // Obtain dependencies from Koin
        val repository: PlaylistRepository = koinInject()
        // Reached only from the top bar's back action, and only when neither reorder nor selection
        // mode is active.
        val backStack = LocalBackStack.current
        // Every removal, history update, reorder and media info load below is launched here, so
        // these coroutines are cancelled when Content leaves composition.
        val scope = rememberCoroutineScope()
        
        // Create ViewModel
        val viewModel = viewModel<PlaylistDetailViewModel>(
            key = "PlaylistDetailViewModel_${playlistId}",
            factory = PlaylistDetailViewModel.factory(
                context.applicationContext as Application,
                playlistId
            )
        )
        
        // Collect state
        val playlist by viewModel.playlist.collectAsState()
        // Each entry pairs a playlistItem, whose id is used for selection and lookup, with its
        // video.
        val videoItems by viewModel.videoItems.collectAsState()
        // Built by mapping videoItems in order, so an index found in videoItems is valid in videos
        // and in the URI lists below. The play code depends on this.
        val videos = videoItems.map { it.video }
        val isLoading by viewModel.isLoading.collectAsState()
        
        // Selection manager; deleting removes the selected items from the playlist
        val selectionManager = rememberSelectionManager(
            items = videoItems,
            getId = { it.playlistItem.id },
            onDeleteItems = { items ->
                items.forEach { item ->
                    scope.launch { viewModel.removeVideoFromPlaylist(item.video) }
                }
                items.size to 0
            },
            onChanged = { viewModel.refresh() }
        )
        
        // List state
        val listState = rememberLazyListState()
        
        // State for the dialogs and the reorder mode
        var showDeleteDialog by rememberSaveable { mutableStateOf(false) }
        // Unlike showDeleteDialog and isReorderMode, this flag is not saveable.
        var showMediaInfoDialog by remember { mutableStateOf(false) }
        // These are plain remember like showMediaInfoDialog, so after recreation the dialog closes
        // together with its video, info, loading flag and error.
        var selectedVideoForDialog by remember { mutableStateOf<Video?>(null) }
        // Null both while loading and after a failure; the dialog tells these apart through
        // isLoadingMediaInfo and mediaInfoError.
        var selectedMediaInfo by remember { mutableStateOf<MediaInfoOps.MediaInfoData?>(null) }
        var isLoadingMediaInfo by remember { mutableStateOf(false) }
        var mediaInfoError by remember { mutableStateOf<String?>(null) }
        // Saveable, so reorder mode survives recreation while the info dialog does not.
        var isReorderMode by rememberSaveable { mutableStateOf(false) }
        
        // When false, BackHandler is disabled and system back is left to the default handling
        // instead of being caught here.
        val hasBackableState = selectionManager.isInSelectionMode || isReorderMode
        
        // Handle back press
        BackHandler(enabled = hasBackableState) {
            // Reorder mode is checked first, so if both modes are on, one back press only leaves
            // reorder mode and a second one clears the selection.
            when {
                isReorderMode -> isReorderMode = false
                else -> selectionManager.clear()
            }
        }
        
        // The body draws the list and both dialogs; the dialogs stay in composition and show or
        // hide through their own flags.
        Scaffold(
            topBar = {
                val title = playlist?.name ?: "Playlist"
                
                BrowserTopBar(
                    title = title,
                    selectionMode = selectionManager.isInSelectionMode,
                    selectedCount = selectionManager.selectedCount,
                    totalCount = videos.size,
                    selectionEnabled = selectionManager.isSingleSelection,
                    onInfo = if (selectionManager.isSingleSelection) {
                        {
                            // onInfo exists only while isSingleSelection is true, so this is
                            // normally the one selected item; the null check covers an empty
                            // selection.
                            val selected = selectionManager.selectedItems.firstOrNull()
                            if (selected != null) {
                                val video = selected.video
                                selectedVideoForDialog = video
                                showMediaInfoDialog = true
                                // The previous result and error are reset before the load starts,
                                // so the dialog opens in its loading state instead of showing data
                                // for an earlier video.
                                isLoadingMediaInfo = true
                                selectedMediaInfo = null
                                mediaInfoError = null
                                
                                // getMediaInfo returns a Result, and exactly one of the two
                                // branches below runs when it completes.
                                scope.launch {
                                    MediaInfoOps.getMediaInfo(
                                        context = context,
                                        uri = video.uri,
                                        displayName = video.displayName
                                    ).onSuccess { data ->
                                        selectedMediaInfo = data
                                        // Both branches clear the loading flag, so the dialog
                                        // leaves its loading state on either outcome.
                                        isLoadingMediaInfo = false
                                    }.onFailure { error ->
                                        mediaInfoError = error.message ?: "Unknown error"
                                        // A failure with no message still yields a non-null error,
                                        // so the dialog shows the error state.
                                        isLoadingMediaInfo = false
                                    }
                                }
                            }
                        }
                    } else {
                        // A null callback turns off the info action whenever zero or several items
                        // are selected.
                        null
                    },
                    onBack = {
                        when {
                            // Uses the same order as the BackHandler, but also pops the back stack
                            // when no mode is active, because the top bar's back button is always
                            // available.
                            isReorderMode -> isReorderMode = false
                            selectionManager.isInSelectionMode -> selectionManager.clear()
                            else -> backStack.removeLastOrNull()
                        }
                    },
                    onDelete = { showDeleteDialog = true },
                    onExport = {
                        val videos = selectionManager.selectedItems.map { it.video }
                        MediaUtils.shareVideos(context, videos)
                    },
                    onSelectAll = { selectionManager.selectAll() },
                    onMenuItem2 = { selectionManager.invertSelection() },
                    onCancelSelection = { selectionManager.clear() },
                    actions = {
                        if (isReorderMode) {
                            // In reorder mode this close button replaces the reorder toggle and
                            // play button; it exits only reorder mode.
                            IconButton(onClick = { isReorderMode = false }) {
                                Icon(
                                    imageVector = Icons.Rounded.Close,
                                    contentDescription = "Close"
                                )
                            }
                        } else if (!selectionManager.isInSelectionMode && videos.isNotEmpty()) {
                            // The reorder toggle and play button appear only outside selection
                            // mode and only when the playlist has videos.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Reorder toggle
                                IconButton(onClick = { isReorderMode = true }) {
                                    Icon(
                                        imageVector = Icons.Rounded.Edit,
                                        contentDescription = "Reorder"
                                    )
                                }
                                Spacer(Modifier.width(4.dp))
                                // Play button
                                Button(
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                                        contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                                    ),
                                    shape = MaterialTheme.shapes.large,
                                    modifier = Modifier.padding(end = 20.dp),
                                    onClick = {
                                        // Find the most recently played video, if any
                                        val mostRecentlyPlayed = videoItems
                                            .filter { it.playlistItem.lastPlayedAt > 0 }
                                            .maxByOrNull { it.playlistItem.lastPlayedAt }
                                        
                                        // Start from its index, or from the beginning without history
                                        val recentIndex = if (mostRecentlyPlayed != null) {
                                            // The lookup is by playlistItem.id. For example, if
                                            // lastPlayedAt is [0, 500, 1200, 0], the filter keeps
                                            // the entries at indices 1 and 2, the maximum is 1200,
                                            // and recentIndex is 2.
                                            videoItems.indexOfFirst { it.playlistItem.id == mostRecentlyPlayed.playlistItem.id }
                                        } else {
                                            // When no item has a positive lastPlayedAt, playback
                                            // starts at the first video.
                                            0
                                        }
                                        
                                        // Update play history for the starting video
                                        if (videos.isNotEmpty() && recentIndex >= 0) {
                                            // The history update is launched and not awaited, so
                                            // the player may start before it is saved.
                                            scope.launch {
                                                // History is keyed by the video's path, while the
                                                // player receives URIs.
                                                viewModel.updatePlayHistory(videos[recentIndex].path)
                                            }
                                        }
                                        
                                        // Open player with playlist
                                        val uris = videos.map { it.uri }
                                        if (uris.isNotEmpty() && recentIndex >= 0) {
                                            // This intent carries no internal_launch extra, unlike
                                            // the one used when a list item is clicked.
                                            val intent = Intent(context, PlayerActivity::class.java).apply {
                                                action = Intent.ACTION_VIEW
                                                // The started URI is the same element that
                                                // playlist_index points to in the playlist extra.
                                                data = uris[recentIndex]
                                                putParcelableArrayListExtra("playlist", ArrayList(uris))
                                                putExtra("playlist_index", recentIndex)
                                                putExtra("launch_source", "playlist")
                                                putExtra("playlist_id", playlistId)
                                            }
                                            // The whole current list goes to the player, so it can
                                            // move between entries starting from playlist_index.
                                            context.startActivity(intent)
                                        }
                                    }
                                ) {
                                    Icon(
                                        imageVector = Icons.Rounded.PlayArrow,
                                        contentDescription = "Play"
                                    )
                                }
                            }
                        }
                    }
                )
            },
            floatingActionButton = {}
        ) { innerPadding ->
            
            // Show playlist list content using PlaylistVideoListContent
            val showLoading = isLoading && videoItems.isEmpty()
            
            // Drag moves are forwarded as a fromIndex and toIndex pair to reorderPlaylistItems in
            // a launched coroutine, and the view model applies them.
            PlaylistVideoListContent(
                videos = videoItems,
                isLoading = showLoading,
                selectionManager = selectionManager,
                isReorderMode = isReorderMode,
                onItemClick = { item ->
                    // Handle click: if in selection mode, toggle selection; otherwise play unless reordering
                    if (selectionManager.isInSelectionMode) {
                        // In selection mode a click only toggles the item, even in reorder mode;
                        // it never starts playback.
                        selectionManager.toggle(item)
                    } else if (!isReorderMode) {
                        // History is updated on every playing click, before the index lookup and
                        // whichever launch path follows it.
                        scope.launch { viewModel.updatePlayHistory(item.video.path) }
                        // For example, clicking the third entry gives clickedIndex 2, which then
                        // indexes both uris and the playlist_index extra.
                        val clickedIndex = videoItems.indexOfFirst { it.playlistItem.id == item.playlistItem.id }
                        if (clickedIndex >= 0) {
                            // A one-video playlist skips the playlist intent and goes through
                            // MediaUtils.playFile with a different launch source.
                            if (videos.size == 1) {
                                // Single video: play directly
                                MediaUtils.playFile(
                                    video = item.video,
                                    context = context,
                                    launchSource = "playlist_detail"
                                )
                            } else {
                                // Multiple videos: play with playlist
                                val uris = videos.map { it.uri }
                                // The URI is both the intent data and element clickedIndex of the
                                // playlist extra, so the player starts on the clicked video.
                                val intent = Intent(Intent.ACTION_VIEW, uris[clickedIndex])
                                intent.setClass(context, PlayerActivity::class.java)
                                intent.putExtra("internal_launch", true)
                                intent.putParcelableArrayListExtra("playlist", ArrayList(uris))
                                intent.putExtra("playlist_index", clickedIndex)
                                intent.putExtra("launch_source", "playlist")
                                intent.putExtra("playlist_id", playlistId)
                                context.startActivity(intent)
                            }
                        } else {
                            // When the clicked item's id is not found in videoItems, the video
                            // plays on its own without a playlist.
                            MediaUtils.playFile(
                                video = item.video,
                                context = context,
                                launchSource = "playlist_detail"
                            )
                        }
                    }
                },
                onItemToggle = { item ->
                    if (!isReorderMode) {
                        // Long-press selection is blocked during reorder mode, presumably so that
                        // drag gestures do not start a selection.
                        selectionManager.toggle(item)
                    }
                },
                onReorder = { fromIndex, toIndex ->
                    scope.launch { viewModel.reorderPlaylistItems(fromIndex, toIndex) }
                },
                listState = listState,
                modifier = Modifier.padding(innerPadding)
            )
            
            // Confirming calls deleteSelected, which reaches the onDeleteItems callback above.
            // That callback launches one removal per item and returns items.size to 0 before any
            // removal finishes, and onChanged then refreshes the view model.
            RemoveFromPlaylistDialog(
                isOpen = showDeleteDialog,
                onDismiss = { showDeleteDialog = false },
                onConfirm = { selectionManager.deleteSelected() },
                count = selectionManager.selectedCount
            )
            
            // Dismissing clears the video, result and error, so fileName falls back to an empty
            // string until the next info request.
            MediaInfoDialog(
                show = showMediaInfoDialog,
                onDismiss = {
                    showMediaInfoDialog = false
                    selectedMediaInfo = null
                    mediaInfoError = null
                    selectedVideoForDialog = null
                },
                fileName = selectedVideoForDialog?.displayName ?: "",
                data = selectedMediaInfo,
                loading = isLoadingMediaInfo,
                error = mediaInfoError,
                video = selectedVideoForDialog
            )
            
        }
    }

}
