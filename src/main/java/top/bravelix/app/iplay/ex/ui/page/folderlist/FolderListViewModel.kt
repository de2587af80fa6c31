/*
 * Keeps the video-folder list and per-folder counts of new, unplayed videos for a folder browsing
 * screen. A load job reads all video folders on the IO dispatcher into an unfiltered flow, and a
 * combine with the blacklist preference publishes the filtered list. Each filtered list then
 * starts a count job that fills the counts flow. Loads run at start-up, on refresh and on every
 * media library change event. Each new load or count cancels the one still running, so only the
 * latest result is published.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.slf4j.Logger
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder
import top.bravelix.app.iplay.ex.domain.playbackstate.repository.PlaybackStateRepository
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.FoldersPreferences
import top.bravelix.app.iplay.ex.ui.page.base.BaseBrowserViewModel
import top.bravelix.app.iplay.ex.utils.media.MediaLibraryEvents
import top.bravelix.app.iplay.ex.di.logger

private val log: Logger by logger()

class FolderListViewModel(application: Application) : BaseBrowserViewModel(application), KoinComponent {

    companion object {
        private const val TAG = "FolderListViewModel"

        /**
         * The returned factory ignores modelClass and always builds a FolderListViewModel, so it
         * must only be asked for that class.
         */
        fun factory(application: Application): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return FolderListViewModel(application) as T
                }
            }
        }
    }

    private val foldersPreferences: FoldersPreferences by inject()
    private val appearancePreferences: AppearancePreferences by inject()
    private val playbackStateRepository: PlaybackStateRepository by inject()

    // Internal unfiltered folders state
    private val _allVideoFolders = MutableStateFlow<List<VideoFolder>>(emptyList())

    // Folders left after blacklist filtering, exposed read-only
    private val _videoFolders = MutableStateFlow<List<VideoFolder>>(emptyList())
    val videoFolders: StateFlow<List<VideoFolder>> = _videoFolders.asStateFlow()

    // Folders with their new video counts (all zero when showUnplayedOldVideoLabel is OFF)
    private val _foldersWithNewCount = MutableStateFlow<List<FolderWithNewCount>>(emptyList())
    val foldersWithNewCount: StateFlow<List<FolderWithNewCount>> = _foldersWithNewCount.asStateFlow()

    // Held so that starting a new load or count cancels the previous one, letting the newest
    // request win.
    private var loadJob: Job? = null
    private var countJob: Job? = null

    init {
        loadVideoFolders()
        viewModelScope.launch(Dispatchers.IO) {
            // collectLatest cancels the handling of an earlier event when a new one arrives, and
            // the cache is cleared first so the reload reads fresh data.
            MediaLibraryEvents.changes.collectLatest {
                MediaFileRepository.clearCache()
                loadVideoFolders()
            }
        }
        // Apply blacklist filtering reactively based on preference changes
        viewModelScope.launch {
            // Emits again whenever either the folder list or the blacklist changes, and drops
            // folders whose path exactly matches a blacklisted entry.
            combine(
                _allVideoFolders,
                foldersPreferences.blacklistedFolders.changes()
            ) { folders, blacklistedFolders ->
                folders.filter { it.path !in blacklistedFolders }
            }.collectLatest { filtered ->
                _videoFolders.value = filtered
                // Called on every filtered emission, so a blacklist change alone also recounts.
                calculateNewVideoCounts(filtered)
            }
        }
    }

    override fun refresh() {
        MediaFileRepository.clearCache()
        loadVideoFolders()
    }

    private fun loadVideoFolders() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val showHiddenFiles = appearancePreferences.showHiddenFiles.get()

                val allFolders = MediaFileRepository.getAllVideoFolders(getApplication(), showHiddenFiles)
                log.debug("Found ${allFolders.size} folders containing videos")

                // Store all folders; blacklist filtering is applied reactively in init
                ensureActive()
                // The ensureActive just above stops a load cancelled by a newer one from
                // publishing stale folders.
                _allVideoFolders.value = allFolders
            } catch (e: Exception) {
                // A cancellation caught here is rethrown by ensureActive, so it neither logs an
                // error nor empties the list.
                ensureActive()
                log.error("Error loading video folders", e)
                _allVideoFolders.value = emptyList()
            }
        }
    }

    /**
     * Count the recently added, unplayed videos in each folder.
     * When showUnplayedOldVideoLabel is OFF every folder gets a count of zero.
     */
    private fun calculateNewVideoCounts(folders: List<VideoFolder>) {
        countJob?.cancel()
        countJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val showLabel = appearancePreferences.showUnplayedOldVideoLabel.get()
                if (!showLabel) {
                    // Skips all per-video queries when the label is off.
                    _foldersWithNewCount.value = folders.map { FolderWithNewCount(it, 0) }
                    return@launch
                }

                val daysConstraint = appearancePreferences.unplayedOldVideoDays.get()
                val currentTime = System.currentTimeMillis()
                // For example, 7 days gives 7 × 86,400 × 1000 = 604,800,000 ms.
                val durationMillis = daysConstraint * 24 * 60 * 60 * 1000L
                val app = getApplication<Application>()

                val result = folders.map { folder ->
                    try {
                        val videos = MediaFileRepository.getVideosInFolder(app, folder.bucketId)
                        val unplayedCount = videos.count { video ->
                            // Must have been added within the constraint period
                            val videoTimeMillis = video.dateAdded * 1000
                            // The age must not exceed the window, and a dateAdded later than now
                            // gives a negative age, which counts as recent.
                            val isRecentVideo = (currentTime - videoTimeMillis) <= durationMillis

                            // Check if not played in database
                            val videoData = playbackStateRepository.getVideoDataByTitle(video.displayName)
                            isRecentVideo && videoData == null
                        }
                        FolderWithNewCount(folder, unplayedCount)
                    } catch (e: Exception) {
                        log.error("Error counting new videos for folder ${folder.name}", e)
                        FolderWithNewCount(folder, 0)
                    }
                }

                // Keeps a count job cancelled by a newer filtered list from overwriting the newer
                // counts.
                ensureActive()
                _foldersWithNewCount.value = result
            } catch (e: Exception) {
                ensureActive()
                log.error("Error calculating new video counts", e)
                // On any other failure every folder is still listed, each with a count of zero.
                _foldersWithNewCount.value = folders.map { FolderWithNewCount(it, 0) }
            }
        }
    }
}
