/*
 * Lists the video folders from FolderListViewModel with their new-video counts, and switches to a
 * search over every video. One selection manager, keyed by bucketId, drives playing, sharing and
 * deleting whole folders. A delete first goes through a confirmation dialog. Turning search on or
 * off reruns VideoFoldersLoader with the shared state holders. Back leaves search before it clears
 * the selection.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import android.app.Application
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.presentation.components.pullrefresh.PullRefreshBox
import top.bravelix.app.iplay.ex.ui.page.cards.FolderCard
import top.bravelix.app.iplay.ex.ui.page.components.BrowserTopBar
import top.bravelix.app.iplay.ex.ui.page.dialogs.DeleteConfirmationDialog
import top.bravelix.app.iplay.ex.ui.page.selection.rememberSelectionManager
import top.bravelix.app.iplay.ex.ui.page.states.EmptyState
import top.bravelix.app.iplay.ex.ui.page.videolist.VideoListScreen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getLocalized

/**
 * The folders of external storage that hold videos (blacklisted ones left out), with their new
 * videos counted; search over all their videos, and play, share or delete whole folders.
 */
@Serializable
object FolderListScreen : Screen {
    @Composable
    override fun Content() {
        val context = LocalContext.current
        val tapThumbnailToSelect by koinInject<GesturePreferences>().tapThumbnailToSelect.collectAsState()
        val backStack = LocalBackStack.current
        val scope = rememberCoroutineScope()
        val viewModel: FolderListViewModel = viewModel(factory = FolderListViewModel.factory(context.applicationContext as Application))
        val foldersWithNewCount by viewModel.foldersWithNewCount.collectAsState()
        // videoFolders stays a State object instead of being unwrapped, because it is handed to
        // VideoFoldersLoader as a holder.
        val videoFolders = viewModel.videoFolders.collectAsState()
        // Selected folders are identified by bucketId. Deleting them goes through
        // deleteFolderVideos with the view model.
        val selectionManager = rememberSelectionManager(
            items = foldersWithNewCount.map { it.folder },
            getId = { folder: VideoFolder -> folder.bucketId },
            onDeleteItems = { folders -> deleteFolderVideos(context, viewModel, folders) },
        )
        var showDeleteDialog by remember { mutableStateOf(false) }
        // allVideos and videosLoaded are passed to VideoFoldersLoader as holders, and the search
        // list reads allVideos.
        val isSearching = remember { mutableStateOf(false) }
        val videosLoaded = remember { mutableStateOf(false) }
        val allVideos = remember { mutableStateOf(emptyList<Video>()) }
        var query by remember { mutableStateOf("") }
        val focusRequester = remember { FocusRequester() }
        val keyboardController = LocalSoftwareKeyboardController.current
        val hasRecentlyPlayed = remember { mutableStateOf(false) }
        val isRefreshing = remember { mutableStateOf(false) }

        // This reruns each time search is turned on or off, cancelling any run still in progress.
        // Both cases go to the same loader, which gets the focus requester and keyboard controller
        // as well.
        LaunchedEffect(isSearching.value) {
            VideoFoldersLoader(context, focusRequester, keyboardController, isSearching, videosLoaded, videoFolders, allVideos).load()
        }
        LaunchedEffect(Unit) { RecentlyPlayedLoader(hasRecentlyPlayed).load() }
        // Back leaves search first. Only when not searching does it clear the selection; with
        // neither active, back passes through.
        BackHandler(enabled = selectionManager.isInSelectionMode || isSearching.value) {
            if (isSearching.value) isSearching.value = false else selectionManager.clear()
        }

        Scaffold(
            topBar = {
                if (isSearching.value) {
                    // Cancel clears the query as well as leaving search, so the next search starts
                    // empty.
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        placeholder = { Text("Search videos...") },
                        singleLine = true,
                        trailingIcon = { TextButton(onClick = { isSearching.value = false; query = "" }) { Text("Cancel") } },
                        modifier = Modifier.fillMaxWidth().padding(8.dp).focusRequester(focusRequester),
                    )
                } else {
                    // Delete only opens the confirmation dialog; the actual delete happens from
                    // that dialog.
                    BrowserTopBar(
                        title = getLocalized(R.string.page_title_folders),
                        selectionMode = selectionManager.isInSelectionMode,
                        selectedCount = selectionManager.selectedCount,
                        totalCount = foldersWithNewCount.size,
                        onCancelSelection = { selectionManager.clear() },
                        onBack = { backStack.removeLastOrNull() },
                        onSearch = { isSearching.value = true },
                        onDelete = { showDeleteDialog = true },
                        onExport = { scope.launch { ShareSelectedFoldersTask(selectionManager, context).run() } },
                        onSelectAll = { selectionManager.selectAll() },
                        actions = {
                            if (selectionManager.isInSelectionMode) {
                                // Play and share both run as tasks over the current selection in
                                // the screen's coroutine scope.
                                IconButton(onClick = { scope.launch { PlaySelectedFoldersTask(selectionManager, context).run() } }) {
                                    Icon(Icons.Filled.PlayArrow, contentDescription = "Play")
                                }
                            }
                        },
                    )
                }
            },
            floatingActionButton = {
                if (hasRecentlyPlayed.value && !selectionManager.isInSelectionMode) {
                    FloatingActionButton(onClick = { scope.launch { playRecentlyPlayed(context) } }) {
                        Icon(Icons.Filled.History, contentDescription = "Resume")
                    }
                }
            },
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                if (isSearching.value) {
                    // A blank query shows every loaded video. Otherwise it matches the trimmed
                    // query as a case-insensitive substring, so " cat " matches "Concatenate.mp4".
                    val found = allVideos.value.filter { query.isBlank() || it.displayName.contains(query.trim(), ignoreCase = true) }
                    val item = VideoListItem(found, context)
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp)) {
                        // These rows have no keys, so they are tracked only by position as the
                        // query changes.
                        items(found.size) { index -> item(this, index) }
                    }
                } else {
                    PullRefreshBox(isRefreshing = isRefreshing, onRefresh = { refreshFolderList(viewModel) }, modifier = Modifier.fillMaxSize()) {
                        // The empty message is drawn on top of the list area; the empty LazyColumn
                        // is still composed below it.
                        if (foldersWithNewCount.isEmpty()) {
                            EmptyState(
                                icon = Icons.Filled.VideoLibrary,
                                title = "No video folders found",
                                message = "Add some video files to your device to see them here",
                            )
                        }
                        LazyColumn(Modifier.fillMaxSize(), state = rememberLazyListState(), contentPadding = PaddingValues(8.dp)) {
                            // Rows are keyed by bucketId, matching the id the selection manager
                            // uses.
                            items(foldersWithNewCount, key = { it.folder.bucketId }) { entry ->
                                val folder = entry.folder
                                // Outside selection mode, a tap opens the folder's
                                // VideoListScreen. During selection, the same tap toggles the
                                // folder.
                                val open: () -> Unit = {
                                    if (selectionManager.isInSelectionMode) selectionManager.toggle(folder)
                                    else backStack.add(VideoListScreen(folder.bucketId, folder.name))
                                }
                                // The mark shows only when the new-video count is above zero. With
                                // tapThumbnailToSelect on, a thumbnail tap always toggles the
                                // folder; otherwise it behaves like a normal tap.
                                FolderCard(
                                    folder = folder,
                                    isSelected = selectionManager.isSelected(folder),
                                    hasMark = entry.newVideoCount > 0,
                                    onClick = open,
                                    onLongClick = { selectionManager.toggle(folder) },
                                    onThumbClick = if (tapThumbnailToSelect) { { selectionManager.toggle(folder) } } else open,
                                    newCount = entry.newVideoCount,
                                )
                            }
                        }
                    }
                }
            }
        }
        // The count is the number of videos, not folders: selecting folders with 3 and 5 videos
        // shows "Delete 8 item(s)". The dialog closes itself after confirming.
        DeleteConfirmationDialog(
            isOpen = showDeleteDialog,
            count = selectionManager.selectedItems.sumOf { it.videoCount },
            onDismiss = { showDeleteDialog = false },
            onConfirm = { selectionManager.deleteSelected() },
        )
    }
}
