/*
 * Browses external storage one directory at a time. Each path gets its own
 * FileSystemBrowserViewModel, whose item list feeds two selection managers, one for folders and
 * one for videos. A click either toggles selection or navigates and plays, depending on whether
 * either manager is selecting. The top bar, bottom bar and both dialogs act on those managers.
 * Copy or move and media info are driven by local state holders: setting one opens CopyPasteDialog
 * or MediaInfoDialog. The list reloads on each resume and on pull to refresh.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import android.app.Application
import android.os.Environment
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.domain.browser.FileSystemItem
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.presentation.components.pullrefresh.PullRefreshBox
import top.bravelix.app.iplay.ex.ui.page.components.BrowserTopBar
import top.bravelix.app.iplay.ex.ui.page.dialogs.CopyPasteDialog
import top.bravelix.app.iplay.ex.ui.page.dialogs.MediaInfoDialog
import top.bravelix.app.iplay.ex.ui.page.selection.rememberSelectionManager
import top.bravelix.app.iplay.ex.ui.page.states.EmptyState
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.ex.utils.history.RecentlyPlayedOps
import top.bravelix.app.iplay.ex.utils.media.CopyPasteOps
import top.bravelix.app.iplay.ex.utils.media.MediaInfoOps
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

/**
 * The file-system browser from the top of external storage.
 */
@Serializable
object FileSystemBrowserRootScreen : Screen {
    /**
     * This entry always starts at the storage root. Deeper levels are pushed as
     * FileSystemDirectoryScreen with their own path.
     */
    @Composable
    override fun Content() {
        FileSystemBrowserScreen(Environment.getExternalStorageDirectory().path)
    }
}

/**
 * One directory: folders open as a deeper FileSystemDirectoryScreen, videos play. Selected folders
 * and videos play as one playlist, share, or (videos) copy or move.
 */
@Composable
fun FileSystemBrowserScreen(path: String) {
    val context = LocalContext.current
    val backStack = LocalBackStack.current
    val scope = rememberCoroutineScope()
    // The view model key includes the path, so two directories under the same ViewModelStoreOwner
    // keep separate view models and item lists.
    val viewModel: FileSystemBrowserViewModel = viewModel(key = "FileSystemBrowserViewModel_$path", factory = FileSystemBrowserViewModel.factory(context.applicationContext as Application, path))
    val items by viewModel.items.collectAsState()
    val playbackProgress by viewModel.playbackProgress.collectAsState()
    // Folder selection is only used for playing and sharing. Its delete callback returns 0 to 0
    // without doing anything, and the top bar's delete action reaches only the video manager.
    val folderSelectionManager = rememberSelectionManager(
        items = items.filterIsInstance<FileSystemItem.Folder>(),
        getId = { folder: FileSystemItem.Folder -> folder.path },
        onDeleteItems = { 0 to 0 },
    )
    // Videos are selected as Video objects keyed by video id, taken from the VideoFile entries.
    // Deleting them goes through the view model.
    val videoSelectionManager = rememberSelectionManager(
        items = items.filterIsInstance<FileSystemItem.VideoFile>().map { it.video },
        getId = { video: Video -> video.id },
        onDeleteItems = { videos -> viewModel.deleteVideos(videos) },
    )
    // The screen is in selection mode when either manager is. Once one folder is selected, a click
    // on a video toggles it too, and the top bar count adds both managers.
    val inSelection = folderSelectionManager.isInSelectionMode || videoSelectionManager.isInSelectionMode
    val selectedCount = folderSelectionManager.selectedCount + videoSelectionManager.selectedCount
    val tapThumbnailToSelect = koinInject<GesturePreferences>().tapThumbnailToSelect.collectAsState()
    val operation = remember { mutableStateOf<CopyPasteOps.OperationType?>(null) }
    val mediaInfoVideo = remember { mutableStateOf<Video?>(null) }
    // This starts with empty general info and three empty lists. MediaInfoDialog gets the data
    // only when loading has finished and no error is set.
    val mediaInfoData = remember { mutableStateOf(MediaInfoOps.MediaInfoData(MediaInfoOps.GeneralInfo("", "", "", "", "", "", "", "", "", "", ""), emptyList(), emptyList(), emptyList())) }
    val mediaInfoLoading = remember { mutableStateOf(false) }
    val mediaInfoError = remember { mutableStateOf<String?>(null) }
    val hasRecentlyPlayed = remember { mutableStateOf(false) }
    val isRefreshing = remember { mutableStateOf(false) }
    // This is checked once, on first composition. The resume button appears only after it turns
    // true, and it is not checked again after playback.
    LaunchedEffect(Unit) { hasRecentlyPlayed.value = RecentlyPlayedOps.hasRecentlyPlayed() }

    // Both managers are always cleared together. Back, the cancel action and a finished copy or
    // move all use this.
    fun clearSelection() {
        folderSelectionManager.clear()
        videoSelectionManager.clear()
    }
    // Outside selection mode, a folder click pushes a new directory screen onto the back stack.
    // Inside it, the click only toggles the folder.
    val onFolderClick: (FileSystemItem.Folder) -> Unit = { folder ->
        if (inSelection) folderSelectionManager.toggle(folder) else backStack.add(FileSystemDirectoryScreen(folder.path))
    }
    val onVideoClick: (FileSystemItem.VideoFile) -> Unit = { file ->
        if (inSelection) videoSelectionManager.toggle(file.video) else MediaUtils.playFile(file.video, context, "file_browser")
    }
    // The row renderers are rebuilt on each composition from the current items. The video one maps
    // a file to its Video before toggling, because the video manager tracks Video objects.
    val folderContent = FolderItemContent(items, folderSelectionManager, { folderSelectionManager.toggle(it) }, onFolderClick, tapThumbnailToSelect)
    val videoContent = FileSystemBrowserContentItem(items, playbackProgress, videoSelectionManager, { videoSelectionManager.toggle(it.video) }, onVideoClick, tapThumbnailToSelect)

    // Back is taken over only while something is selected. Otherwise it falls through to normal
    // back-stack navigation.
    BackHandler(enabled = inSelection) { clearSelection() }
    // Back from the player: reload, so the watched parts are current.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Adding an observer to a lifecycle that is already resumed delivers ON_RESUME at once, so
        // this also refreshes when the screen is first shown.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh() }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect is keyed on the lifecycle owner, so a new owner gets a new observer. The
        // cleanup on dispose is whatever LifecycleObserverDisposable does.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // At the root, the title is the localized local-files name; elsewhere it is the last path
    // segment, so "/storage/emulated/0/Movies" shows "Movies". Info is enabled only with exactly
    // one video selected and no folder selected. Before loading, it clears the old error and sets
    // loading.
    Scaffold(
        topBar = {
            val root = Environment.getExternalStorageDirectory().path
            BrowserTopBar(
                title = if (path == root) getLocalized(R.string.page_title_local_files) else File(path).name,
                selectionMode = inSelection,
                selectedCount = selectedCount,
                totalCount = items.size,
                onCancelSelection = { clearSelection() },
                onBack = { backStack.removeLastOrNull() },
                onDelete = { videoSelectionManager.deleteSelected() },
                selectionEnabled = videoSelectionManager.isSingleSelection && !folderSelectionManager.isInSelectionMode,
                onInfo = {
                    val video = videoSelectionManager.selectedItems.firstOrNull() ?: return@BrowserTopBar
                    mediaInfoVideo.value = video
                    mediaInfoError.value = null
                    mediaInfoLoading.value = true
                    scope.launch { loadMediaInfo(context, video, mediaInfoData, mediaInfoLoading, mediaInfoError) }
                },
                onExport = {
                    scope.launch {
                        // If any video is selected, the selected videos are shared, with the
                        // folder manager passed along. Otherwise the videos of the selected
                        // folders are shared.
                        if (videoSelectionManager.isInSelectionMode) shareSelectedVideos(videoSelectionManager, folderSelectionManager, context)
                        else shareFolderVideos(folderSelectionManager, context)
                    }
                },
                onSelectAll = { folderSelectionManager.selectAll(); videoSelectionManager.selectAll() },
                actions = {
                    if (inSelection) {
                        IconButton(onClick = {
                            scope.launch {
                                // Play follows the same rule as share: it plays the selected
                                // videos when any are selected, and otherwise the selected
                                // folders.
                                if (videoSelectionManager.isInSelectionMode) playSelectedVideos(videoSelectionManager, folderSelectionManager, context)
                                else playSelectedFolders(folderSelectionManager, context)
                            }
                        }) { Icon(Icons.Filled.PlayArrow, contentDescription = "Play") }
                    }
                },
            )
        },
        bottomBar = {
            if (videoSelectionManager.isInSelectionMode) {
                // Copy and move apply only to videos, so this bar shows only while videos are
                // selected. Setting operation is what opens CopyPasteDialog.
                BottomAppBar {
                    Row(Modifier.fillMaxWidth()) {
                        TextButton(onClick = { operation.value = CopyPasteOps.OperationType.Copy }) { Text("Copy") }
                        TextButton(onClick = { operation.value = CopyPasteOps.OperationType.Move }) { Text("Move") }
                    }
                }
            }
        },
        floatingActionButton = {
            if (hasRecentlyPlayed.value && !inSelection) {
                // The resume button is hidden during selection, so it cannot cover the selection
                // actions.
                FloatingActionButton(onClick = { scope.launch { launchRecentlyPlayed(context) } }) { Icon(Icons.Filled.History, contentDescription = "Resume") }
            }
        },
    ) { padding ->
        PullRefreshBox(isRefreshing = isRefreshing, onRefresh = { refreshFileSystemBrowser(viewModel) }, modifier = Modifier.fillMaxSize().padding(padding)) {
            // The empty message is drawn in addition to the LazyColumn, not instead of it; the
            // list is still composed, just with no rows.
            if (items.isEmpty()) {
                EmptyState(icon = Icons.Filled.FolderOpen, title = "No videos here", message = path)
            }
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp)) {
                // Rows are keyed by path, so paths within one listing must be distinct. Each row
                // is drawn by the folder renderer or the video renderer, depending on the item's
                // type.
                items(items.size, key = { items[it].path }, contentType = ItemContentTypeLookup1({ it is FileSystemItem.Folder }, items)) { index ->
                    if (items[index] is FileSystemItem.Folder) folderContent(this, index) else with(videoContent) { invoke(index) }
                }
            }
        }
    }

    // The dialog starts at the current directory. The selection is read before the coroutine
    // starts, so later selection changes do not alter which videos are copied or moved.
    CopyPasteDialog(
        operation = operation.value,
        initialPath = path,
        onDismiss = { operation.value = null },
        onConfirm = { destination ->
            val selected = videoSelectionManager.getSelectedItems()
            scope.launch {
                // The dialog closes and the selection clears only after the copy or move returns,
                // so both stay up while it runs.
                copyOrMoveSelectedVideos(operation, context, selected, destination)
                operation.value = null
                clearSelection()
            }
        },
    )
    // The dialog shows whenever a video is set. Data is withheld while loading or after an error,
    // so it gets only one of data, loading or error at a time.
    MediaInfoDialog(
        show = mediaInfoVideo.value != null,
        onDismiss = { mediaInfoVideo.value = null },
        fileName = mediaInfoVideo.value?.displayName.orEmpty(),
        data = mediaInfoData.value.takeUnless { mediaInfoLoading.value || mediaInfoError.value != null },
        loading = mediaInfoLoading.value,
        error = mediaInfoError.value,
        video = mediaInfoVideo.value,
    )
}
