/*
 * Shows the videos of one folder, identified by bucketId, together with how much of each was
 * watched, and lets the user play one or select several for file operations. The list comes from a
 * view model keyed per bucket, and a selection manager built over that list holds the chosen
 * items. The top bar, bottom bar and dialogs all read the same selected list derived from that
 * manager. Each dialog opens when a remembered state value it observes is set, and closes when
 * that value is cleared. Deleting and renaming go through the view model by way of helper
 * functions, copying and moving through CopyPasteOps, and each resume asks the view model to
 * reload.
 */
package top.bravelix.app.iplay.ex.ui.page.videolist

import android.app.Application
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import android.widget.Toast
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import org.koin.compose.koinInject
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.presentation.components.pullrefresh.PullRefreshBox
import top.bravelix.app.iplay.ex.ui.page.cards.VideoCard
import top.bravelix.app.iplay.ex.ui.page.components.BrowserTopBar
import top.bravelix.app.iplay.ex.ui.page.dialogs.CopyPasteDialog
import top.bravelix.app.iplay.ex.ui.page.dialogs.DeleteConfirmationDialog
import top.bravelix.app.iplay.ex.ui.page.dialogs.MediaInfoDialog
import top.bravelix.app.iplay.ex.ui.page.dialogs.RenameDialog
import top.bravelix.app.iplay.ex.ui.page.playlist.AddToPlaylistDialog
import top.bravelix.app.iplay.ex.ui.page.selection.rememberSelectionManager
import top.bravelix.app.iplay.ex.ui.page.states.EmptyState
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.utils.media.CopyPasteOps
import top.bravelix.app.iplay.ex.utils.media.MediaInfoOps
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

/**
 * One folder's videos with how far each was watched: play, and for the selection rename, delete,
 * share, copy or move, add to a playlist, media info.
 */
@Serializable
data class VideoListScreen(val bucketId: String, val folderName: String) : Screen {
    /**
     * Every flag below is remembered only in this composition, so an open dialog's state is lost
     * if the screen leaves composition.
     */
    @Composable
    override fun Content() {
        val context = LocalContext.current
        val tapThumbnailToSelect by koinInject<GesturePreferences>().tapThumbnailToSelect.collectAsState()
        val backStack = LocalBackStack.current
        val scope = rememberCoroutineScope()
        // The key includes bucketId, so each folder gets its own view model in the store; without
        // it, a second folder could receive the first folder's model and list. The factory is
        // given the application context, not the activity.
        val viewModel: VideoListViewModel = viewModel(key = "VideoListViewModel_$bucketId", factory = VideoListViewModel.factory(context.applicationContext as Application, bucketId))
        val videos by viewModel.videos.collectAsState()
        // The selection manager is given the current list and an id function. Its delete and
        // rename requests are routed to the view model helpers with the plain Video objects
        // unwrapped from their progress wrappers.
        val selectionManager = rememberSelectionManager(
            items = videos,
            getId = { item: VideoWithPlaybackInfo -> item.video.id },
            onDeleteItems = { items -> deleteSelectedVideos(viewModel, items.map { it.video }) },
            onRename = { item, name -> renameSelectedVideo(viewModel, item.video, name) },
        )
        // This is recomputed on each recomposition, so callbacks capture the selection as it stood
        // when they were composed; for example, Share sends exactly the videos highlighted at that
        // time.
        val selected = selectionManager.selectedItems.map { it.video }
        var showDelete by remember { mutableStateOf(false) }
        // Non-null while the rename dialog is open; it holds the target video, so the dialog keeps
        // its target even if the selection changes.
        var renaming by remember { mutableStateOf<Video?>(null) }
        var addingToPlaylist by remember { mutableStateOf(false) }
        // Holds Copy or Move while the folder picker is open, null otherwise. It is kept as a
        // State object because it is passed to transferVideos itself.
        val operation = remember { mutableStateOf<CopyPasteOps.OperationType?>(null) }
        // The media info dialog shows while this is non-null. The data, loading and error holders
        // are handed to loadMediaInfo as State objects so that its coroutine can write into them.
        val mediaInfoVideo = remember { mutableStateOf<Video?>(null) }
        val mediaInfoData = remember { mutableStateOf<MediaInfoOps.MediaInfoData?>(null) }
        val mediaInfoLoading = remember { mutableStateOf(false) }
        val mediaInfoError = remember { mutableStateOf<String?>(null) }
        val isRefreshing = remember { mutableStateOf(false) }

        // While items are selected, Back clears the selection instead of leaving the screen;
        // outside selection mode this handler is disabled and Back pops as usual.
        BackHandler(enabled = selectionManager.isInSelectionMode) { selectionManager.clear() }
        // Back from the player: reload, so the watched parts are current.
        val lifecycleOwner = LocalLifecycleOwner.current
        // The effect is keyed on the lifecycle owner, so the observer is registered again whenever
        // the owner changes.
        DisposableEffect(lifecycleOwner) {
            // An observer added to an already resumed lifecycle also receives ON_RESUME, so the
            // list reloads once on first appearance as well as on every return.
            val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh() }
            lifecycleOwner.lifecycle.addObserver(observer)
            VideoListScreenDisposable(lifecycleOwner, observer)
        }

        // Rename and Info act only on the first selected video, and the top bar learns through
        // selectionEnabled whether exactly one video is selected. Info clears the old data and
        // error and sets loading before it launches the load, so the dialog never shows a previous
        // video's details.
        Scaffold(
            topBar = {
                BrowserTopBar(
                    title = folderName,
                    selectionMode = selectionManager.isInSelectionMode,
                    selectedCount = selectionManager.selectedCount,
                    totalCount = videos.size,
                    onCancelSelection = { selectionManager.clear() },
                    onBack = { backStack.removeLastOrNull() },
                    onDelete = { showDelete = true },
                    onRename = { renaming = selected.firstOrNull() },
                    selectionEnabled = selectionManager.isSingleSelection,
                    onInfo = {
                        val video = selected.firstOrNull() ?: return@BrowserTopBar
                        mediaInfoVideo.value = video
                        mediaInfoData.value = null
                        mediaInfoError.value = null
                        mediaInfoLoading.value = true
                        scope.launch { loadMediaInfo(context, video, mediaInfoData, mediaInfoLoading, mediaInfoError) }
                    },
                    onExport = { MediaUtils.shareVideos(context, selected) },
                    onSelectAll = { selectionManager.selectAll() },
                )
            },
            bottomBar = {
                if (selectionManager.isInSelectionMode) {
                    // The bottom bar exists only in selection mode.
                    BottomAppBar {
                        Row(Modifier.fillMaxWidth()) {
                            // Copy and Move open the same folder picker; they differ only in the
                            // operation stored.
                            TextButton(onClick = { operation.value = CopyPasteOps.OperationType.Copy }) { Text("Copy") }
                            TextButton(onClick = { operation.value = CopyPasteOps.OperationType.Move }) { Text("Move") }
                            TextButton(onClick = { addingToPlaylist = true }) { Text("Add to playlist") }
                        }
                    }
                }
            },
        ) { padding ->
            PullRefreshBox(isRefreshing = isRefreshing, onRefresh = { refreshVideos(viewModel) }, modifier = Modifier.fillMaxSize().padding(padding)) {
                // An empty list shows the folder's name as the message under "No videos".
                if (videos.isEmpty()) {
                    EmptyState(icon = Icons.Filled.VideoLibrary, title = "No videos", message = folderName)
                }
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp)) {
                    // Rows are keyed by video id, so they keep their identity when the list
                    // reloads on resume.
                    items(videos, key = { it.video.id }) { item ->
                        val open: () -> Unit = {
                            if (selectionManager.isInSelectionMode) selectionManager.toggle(item)
                            else MediaUtils.playFile(item.video, context, "video_list")
                        }
                        // A tap plays the video when nothing is selected and toggles it during
                        // selection, while a long press always toggles. With tapThumbnailToSelect
                        // on, tapping the thumbnail toggles even outside selection mode; with it
                        // off, the thumbnail acts like the rest of the card.
                        VideoCard(
                            video = item.video,
                            onClick = open,
                            isSelected = selectionManager.isSelected(item),
                            onLongClick = { selectionManager.toggle(item) },
                            watchedPercentage = item.progressPercentage,
                            onThumbnailClick = if (tapThumbnailToSelect) { { selectionManager.toggle(item) } } else open,
                        )
                    }
                }
            }
        }

        // The count shown comes from the selection as composed, and confirming asks the selection
        // manager to delete what is selected.
        DeleteConfirmationDialog(showDelete, selected.size, onDismiss = { showDelete = false }, onConfirm = { selectionManager.deleteSelected() })
        // Clearing renaming before the launch closes the dialog at once; the video is captured
        // first so the coroutine still knows its target.
        RenameDialog(
            isOpen = renaming != null,
            currentName = renaming?.displayName.orEmpty(),
            onDismiss = { renaming = null },
            onConfirm = { name ->
                val video = renaming ?: return@RenameDialog
                renaming = null
                scope.launch {
                    // On success the selection ends. On failure the error's message is shown in a
                    // toast and the selection stays, so the user can try again.
                    renameSelectedVideo(viewModel, video, name)
                        .onSuccess { selectionManager.clear() }
                        .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
                }
            },
        )
        // The picker starts at bucketId as its initial path.
        CopyPasteDialog(
            operation = operation.value,
            initialPath = bucketId,
            onDismiss = { operation.value = null },
            onConfirm = { destination ->
                scope.launch {
                    // The operation stays set until transferVideos returns; only then are it and
                    // the selection cleared.
                    transferVideos(operation, context, selected, destination)
                    operation.value = null
                    selectionManager.clear()
                }
            },
        )
        // Dismissing the playlist dialog also ends selection mode, whether or not any videos were
        // added.
        AddToPlaylistDialog(
            isOpen = addingToPlaylist,
            videos = selected,
            onDismiss = { addingToPlaylist = false; selectionManager.clear() },
        )
        // Closing the dialog clears only the chosen video; the next Info request resets the data,
        // loading and error itself.
        MediaInfoDialog(
            show = mediaInfoVideo.value != null,
            onDismiss = { mediaInfoVideo.value = null },
            fileName = mediaInfoVideo.value?.displayName.orEmpty(),
            data = mediaInfoData.value,
            loading = mediaInfoLoading.value,
            error = mediaInfoError.value,
            video = mediaInfoVideo.value,
        )
    }
}
