/*
 * Builds the videos of one folder, each paired with its saved playback progress, and keeps that
 * list current. A reload runs on the IO dispatcher at construction and again on every media
 * library change event. Screens read the videos and loading flows and obtain instances through the
 * companion factory, which binds the folder id.
 */
package top.bravelix.app.iplay.ex.ui.page.videolist

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.domain.playbackstate.repository.PlaybackStateRepository
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.ui.page.base.BaseBrowserViewModel
import top.bravelix.app.iplay.ex.utils.media.MediaLibraryEvents

private val log by logger()

/**
 * The videos of one folder (bucket), each with how far it was watched.
 */
class VideoListViewModel(application: Application, private val bucketId: String) : BaseBrowserViewModel(application), KoinComponent {
    private val playbackStateRepository: PlaybackStateRepository by inject()
    private val appearancePreferences: AppearancePreferences by inject()

    private val _videos = MutableStateFlow<List<VideoWithPlaybackInfo>>(emptyList())
    val videos: StateFlow<List<VideoWithPlaybackInfo>> = _videos.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // This is the latest reload; the next refresh cancels it and waits for it before doing its own
    // work.
    private var refreshJob: Job? = null

    init {
        refresh()
        viewModelScope.launch { MediaLibraryEvents.changes.collect { refresh() } }
    }

    override fun refresh() {
        val previous = refreshJob
        refreshJob = viewModelScope.launch(Dispatchers.IO) {
            // Waiting for the old reload lets its finally block clear the loading flag before this
            // one sets it, so the flag does not drop during a reload.
            previous?.cancelAndJoin()
            _isLoading.value = true
            try {
                // Days become milliseconds; for example, 30 days gives 2,592,000,000 ms.
                val oldAfterMillis = appearancePreferences.unplayedOldVideoDays.get() * 24 * 60 * 60 * 1000L
                val now = System.currentTimeMillis()
                _videos.value = MediaFileRepository.getVideosInFolder(getApplication(), bucketId).map { video ->
                    val state = playbackStateRepository.getVideoDataByTitle(video.displayName)
                    // The state keeps the position and what was left, in the same unit.
                    val total = state?.let { it.lastPosition + it.timeRemaining } ?: 0
                    // For example, a position of 30 with 90 remaining gives a total of 120 and 25%
                    // progress. A video with no saved state counts as old and unplayed once it was
                    // added, in seconds, longer ago than the threshold.
                    VideoWithPlaybackInfo(
                        video = video,
                        timeRemaining = state?.timeRemaining?.toLong(),
                        progressPercentage = if (state != null && total > 0) state.lastPosition * 100f / total else null,
                        isOldAndUnplayed = state == null && now - video.dateAdded * 1000 > oldAfterMillis,
                    )
                }
            } catch (e: Exception) {
                // A cancelled reload rethrows here, so it is not logged and does not empty the
                // list.
                ensureActive()
                log.error("Cannot list the videos of $bucketId", e)
                _videos.value = emptyList()
            } finally {
                _isLoading.value = false
            }
        }
    }

    companion object {
        /**
         * Every requested class gets a VideoListViewModel for the bound folder.
         */
        fun factory(application: Application, bucketId: String): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = VideoListViewModel(application, bucketId) as T
        }
    }
}
