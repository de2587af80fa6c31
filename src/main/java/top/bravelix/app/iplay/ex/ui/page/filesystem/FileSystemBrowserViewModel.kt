/*
 * Builds the listing for one directory and keeps it current. Each refresh runs on the IO
 * dispatcher: it reads folder summaries and the videos of path from MediaFileRepository, then
 * publishes sub-folders followed by videos through items, and watched percentages through
 * playbackProgress. A refresh starts when the view model is created and again on every
 * MediaLibraryEvents change, and each new one cancels the run before it. Two standalone helpers
 * sit alongside. One gathers every video under a path; the other starts playback of a list of
 * videos.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.domain.browser.FileSystemItem
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.domain.playbackstate.repository.PlaybackStateRepository
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.ui.page.base.BaseBrowserViewModel
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.utils.media.MediaLibraryEvents
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

private val log by logger()

/**
 * One directory: its sub-directories that hold videos somewhere below (with their count, size and
 * length), then its videos, each with how far it was watched.
 */
class FileSystemBrowserViewModel(application: Application, val path: String) : BaseBrowserViewModel(application), KoinComponent {
    private val appearancePreferences: AppearancePreferences by inject()
    private val playbackStateRepository: PlaybackStateRepository by inject()

    private val _items = MutableStateFlow<List<FileSystemItem>>(emptyList())
    val items: StateFlow<List<FileSystemItem>> = _items.asStateFlow()

    /** Watched part (0..100) by video id. */
    private val _playbackProgress = MutableStateFlow<Map<Long, Float>>(emptyMap())
    val playbackProgress: StateFlow<Map<Long, Float>> = _playbackProgress.asStateFlow()

    // The run in flight, kept so that a new refresh can cancel it and an older run never
    // overwrites newer results.
    private var refreshJob: Job? = null

    init {
        refresh()
        // Collects for the life of viewModelScope; each library change re-lists the directory.
        viewModelScope.launch { MediaLibraryEvents.changes.collect { refresh() } }
    }

    override fun refresh() {
        // Cancelling first means only the latest refresh can publish; the ensureActive checks
        // below make a cancelled run stop before it writes anything.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val showHidden = appearancePreferences.showHiddenFiles.get()
                val folders = MediaFileRepository.getAllVideoFolders(getApplication(), showHidden)
                val dir = File(path)
                // listFiles gives null when path is not a readable directory, and orEmpty turns
                // that into no folders; sorting ignores case, so "b" follows "A".
                val subdirs = dir.listFiles { f -> f.isDirectory && (showHidden || !f.name.startsWith(".")) }.orEmpty().sortedBy { it.name.lowercase() }
                val folderItems = subdirs.mapNotNull { sub ->
                    val below = folders.filter { it.path == sub.path || it.path.startsWith(sub.path + File.separator) }
                    // Sub-directories with no video anywhere below are dropped; totals add up
                    // every matching folder, so folders with 3 and 2 videos give a count of 5.
                    if (below.isEmpty()) null
                    else FileSystemItem.Folder(sub.path, sub.name, below.sumOf { it.videoCount }, below.sumOf { it.totalSize }, below.sumOf { it.totalDuration }, sub.lastModified())
                }
                val videos = MediaFileRepository.getVideosInFolder(getApplication(), path).filter { showHidden || !it.displayName.startsWith(".") }
                // Stops here if a newer refresh cancelled this run, so stale results are never
                // published.
                ensureActive()
                _items.value = folderItems + videos.map { FileSystemItem.VideoFile(it) }
                _playbackProgress.value = videos.mapNotNull { video ->
                    val state = playbackStateRepository.getVideoDataByTitle(video.displayName) ?: return@mapNotNull null
                    val total = state.lastPosition + state.timeRemaining
                    // Percent watched is lastPosition over lastPosition plus timeRemaining, so 30
                    // and 90 give 25; a zero total is skipped to avoid dividing by zero.
                    if (total > 0) video.id to state.lastPosition * 100f / total else null
                }.toMap()
            } catch (e: Exception) {
                // Rethrows when the exception comes from this job's own cancellation, so a
                // cancelled run neither logs nor clears items.
                ensureActive()
                log.error("Cannot list $path", e)
                // On any other failure the listing empties, while playbackProgress keeps its last
                // value.
                _items.value = emptyList()
            }
        }
    }

    companion object {
        /**
         * Supplies the directory path, which a default factory could not pass to the constructor.
         */
        fun factory(application: Application, path: String): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = FileSystemBrowserViewModel(application, path) as T
        }
    }
}

/**
 * Every video under path, folder by folder in path order.
 */
suspend fun collectVideosRecursively(context: Context, path: String): List<Video> = withContext(Dispatchers.IO) {
    // Hidden folders are always included here. Folders are matched by bucketId against path itself
    // and anything under it, and sorting puts them in path order.
    val buckets = MediaFileRepository.getAllVideoFolders(context, showHidden = true)
        .map { it.bucketId }
        .filter { it == path || it.startsWith(path + File.separator) }
        .sorted()
    // The LinkedHashSet keeps the sorted order while dropping duplicate ids.
    MediaFileRepository.getVideosForBuckets(context, buckets.toCollection(LinkedHashSet()))
}

/**
 * One video plays on its own; several open the player as a playlist from the first.
 */
fun playVideosAsPlaylist(context: Context, videos: List<Video>) {
    // A single video goes through the regular single-file playback path rather than a playlist.
    if (videos.size == 1) {
        MediaUtils.playFile(videos.first(), context, "file_browser")
        return
    }
    // Targets the player directly and opens at index 0 of a playlist holding every URI in list
    // order.
    val intent = Intent(Intent.ACTION_VIEW, videos.first().uri).setClass(context, PlayerActivity::class.java)
    intent.putExtra("internal_launch", true)
    intent.putParcelableArrayListExtra("playlist", ArrayList(videos.map { it.uri }))
    intent.putExtra("playlist_index", 0)
    intent.putExtra("launch_source", "playlist")
    // NEW_TASK lets the player start even when context is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
