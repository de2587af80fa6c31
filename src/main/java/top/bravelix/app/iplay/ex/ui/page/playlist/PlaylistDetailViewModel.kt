/*
 * Loads one playlist and its entries, pairs each stored file path with a Video from a folder scan,
 * and publishes the result as state flows. Each mutating call writes through the playlist
 * repository and then reloads everything, so the flows end up showing what was stored. Reorder
 * also publishes its new order before writing. Loading starts on creation; a failed load only logs
 * and leaves the previous values in place.
 */
package top.bravelix.app.iplay.ex.ui.page.playlist

import android.app.Application
import android.net.Uri
import android.text.format.DateUtils
import android.text.format.Formatter
import android.webkit.MimeTypeMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.database.entities.PlaylistEntity
import top.bravelix.app.iplay.ex.database.entities.PlaylistItemEntity
import top.bravelix.app.iplay.ex.database.repository.PlaylistRepository
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.domain.media.model.Video

/**
 * A playlist entry with the video it names.
 */
data class PlaylistVideoItem(val video: Video, val playlistItem: PlaylistItemEntity)

/**
 * One playlist's items in order: remove, reorder, and the play history of each item.
 */
class PlaylistDetailViewModel(application: Application, private val playlistId: Int) : AndroidViewModel(application), KoinComponent {
    private val log by logger()
    private val repository: PlaylistRepository by inject()

    private val _playlist = MutableStateFlow<PlaylistEntity?>(null)
    val playlist: StateFlow<PlaylistEntity?> = _playlist.asStateFlow()

    private val _videoItems = MutableStateFlow<List<PlaylistVideoItem>>(emptyList())
    val videoItems: StateFlow<List<PlaylistVideoItem>> = _videoItems.asStateFlow()

    /**
     * Starts true because init launches a load straight away.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    init {
        refresh()
    }

    /**
     * Fire-and-forget. The suspend mutators below instead run load in the caller's coroutine, so
     * they return only after the reload.
     */
    fun refresh() {
        viewModelScope.launch { load() }
    }

    /**
     * Runs on IO because of the database reads and folder scan; the state flows are set from that
     * thread.
     */
    private suspend fun load() = withContext(Dispatchers.IO) {
        _isLoading.value = true
        try {
            _playlist.value = repository.getPlaylistById(playlistId)
            // Folders are gathered into a set, so three items in the same directory lead to one
            // scan of it. Paths with no parent add no folder.
            val items = repository.getPlaylistItems(playlistId)
            // Scanned by folder, so a file's metadata comes from the same place as in the folder lists.
            val scanned = MediaFileRepository.getVideosForBuckets(getApplication(), items.mapNotNull { File(it.filePath).parent }.toSet())
                .associateBy { it.path }
            _videoItems.value = items.map { item -> PlaylistVideoItem(scanned[item.filePath] ?: missingVideo(item), item) }
        } catch (e: Exception) {
            // Earlier playlist and item values stay as they were.
            log.error("Cannot load playlist $playlistId", e)
        } finally {
            // Cleared in finally so the loading flag ends false after success or failure.
            _isLoading.value = false
        }
    }

    /**
     * A file that is gone (or a URL) still shows, under its stored name.
     */
    private fun missingVideo(item: PlaylistItemEntity): Video {
        // A stored value with a scheme keeps it. A plain filesystem path has none and becomes a
        // file URI.
        val uri = Uri.parse(item.filePath).takeUnless { it.scheme.isNullOrEmpty() } ?: Uri.fromFile(File(item.filePath))
        // For a file that does not exist, length() and lastModified() return 0, so size shows as 0
        // B and the modified date as zero.
        val file = File(item.filePath)
        return Video(
            id = item.filePath.hashCode().toLong(), title = file.nameWithoutExtension, displayName = item.fileName, path = item.filePath,
            uri = uri, duration = 0, formattedDuration = DateUtils.formatElapsedTime(0), size = file.length(),
            formattedSize = Formatter.formatFileSize(getApplication(), file.length()), dateAdded = item.addedAt / 1000,
            dateModified = file.lastModified() / 1000,
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "video/*",
            folderId = file.parent.orEmpty(), folderName = file.parentFile?.name.orEmpty(), width = 0, height = 0, fps = 0f,
            formattedResolution = "--", thumbnailUri = null,
        )
    }

    /**
     * Removal is keyed by the video's path; the list is then reloaded.
     */
    suspend fun removeVideoFromPlaylist(video: Video) {
        repository.removeFromPlaylist(playlistId, video.path)
        load()
    }

    /**
     * Stores the play record for this path in this playlist, then reloads so the items reflect it.
     */
    suspend fun updatePlayHistory(path: String) {
        repository.updatePlayHistory(playlistId, path)
        load()
    }

    /**
     * Moves the item at fromIndex to toIndex and stores the new order.
     */
    suspend fun reorderPlaylistItems(fromIndex: Int, toIndex: Int) {
        val items = _videoItems.value.toMutableList()
        // Either index out of range leaves everything unchanged and stores nothing.
        if (fromIndex !in items.indices || toIndex !in items.indices) return
        // For [A, B, C, D] moving 0 to 2: removeAt gives [B, C, D], then add gives [B, C, A, D],
        // so A ends at index 2.
        items.add(toIndex, items.removeAt(fromIndex))
        // Published before the write so the new order shows at once; the load below then replaces
        // it with what was stored.
        _videoItems.value = items
        // Passes the entries in their new order; how positions are saved is up to the repository.
        repository.reorder(items.map { it.playlistItem })
        load()
    }

    companion object {
        /**
         * A factory is needed for the playlist id argument. It always builds this type whatever
         * modelClass asks for, hence the unchecked cast.
         */
        fun factory(application: Application, playlistId: Int): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = PlaylistDetailViewModel(application, playlistId) as T
        }
    }
}
