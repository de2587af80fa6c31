/*
 * Connects the music player screen to a bound AudioPlaybackService and keeps one
 * MusicPlayerUiState flow in step with it. The sequence starts at construction, which starts and
 * binds the service. After the connection, observePlaybackState copies every service emission into
 * the UI state. initialize resolves a track id through the app store, the service's playlist or a
 * detail fetch, then hands the result to loadTrack, which also fetches lyrics. Play, seek, skip,
 * repeat and shuffle calls are forwarded to the service, and the UI learns their effect only
 * through the collector. Requests made before the connection are held through pendingPlay and the
 * track kept in the UI state, and the connection callback replays them.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import org.slf4j.Logger
import top.bravelix.app.iplay.ex.di.logger
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.util.concurrent.ThreadPoolExecutor
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

private val log: Logger by logger()

class MusicPlayerViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    // Looked up when the view model is constructed; the !! makes construction throw if the lookup
    // returns null.
    private val appStore: IAppStore = Bean.XGET(IAppStore::class.java)!!
    // Used here only by fetchTrackDetail, which runs the detail request off the caller's thread.
    private val threadPool: ThreadPoolExecutor = Bean.XGET(ThreadPoolExecutor::class.java)!!

    // Every writer builds the new value with copy() on the current value, so fields a step does
    // not mention keep what earlier steps put there.
    private val _uiState = MutableStateFlow(MusicPlayerUiState())
    val uiState: StateFlow<MusicPlayerUiState> = _uiState.asStateFlow()

    // Non-null only between onServiceConnected and a disconnect or reset. The controls call it
    // with ?. so they do nothing while it is null.
    private var audioService: AudioPlaybackService? = null
    private var serviceBound = false
    // Set once bindService has been called; the binding then needs an unbind even before a connection.
    private var bindRequested = false
    // Cancelled and cleared by stopPositionUpdates when the view model is cleared.
    private var positionUpdateJob: Job? = null
    // A play asked for before the service connected; honoured once it does.
    private var pendingPlay = false
    private val lyricsRepository: LyricsRepository = DefaultLyricsRepository()

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast throws if the binder is not an AudioPlaybackBinder, so the connection only
            // works against that service class.
            val binder = service as AudioPlaybackService.AudioPlaybackBinder
            audioService = binder.getService()
            serviceBound = true
            log.debug("Audio service connected")
            
            // The collector's first emission can replace the track, so it is read beforehand
            val heldTrack = _uiState.value.track
            // Start observing playback state
            observePlaybackState()
            
            // If we have a track set, apply it
            heldTrack?.let { track ->
                viewModelScope.launch {
                    // The service state is read in the coroutine, after the collector has been
                    // started, and is compared by track id only.
                    val currentServiceState = audioService?.playbackState?.value
                    val currentTrackId = currentServiceState?.currentTrack?.id
                    
                    // The service is already on the held track, so its position, duration and play
                    // state are mirrored instead of reloading and restarting the track.
                    if (currentServiceState != null && currentTrackId == track.id) {
                        // Resume existing playback
                        applyServicePlaybackState(currentServiceState)
                    } else if (currentServiceState?.currentTrack != null) {
                        // Track is different, add to playlist but don't play automatically
                        audioService?.addToPlaylist(track)
                        // The service keeps its current track. The held track is only queued, and
                        // the UI shows it paused from position zero with its own duration.
                        _uiState.value = _uiState.value.copy(
                            track = track,
                            isLoading = false,
                            duration = track.duration,
                            currentPosition = 0L,
                            playbackState = PlaybackState.PAUSED
                        )
                    } else {
                        // Load the track; it plays only if a play was asked for before the connection
                        audioService?.loadTrack(track)
                        // LOADING is shown only when the play() below will follow; otherwise the
                        // track sits loaded but IDLE.
                        _uiState.value = _uiState.value.copy(
                            track = track,
                            currentPosition = 0L,
                            playbackState = if (pendingPlay) PlaybackState.LOADING else PlaybackState.IDLE
                        )
                        if (pendingPlay) {
                            // Cleared before play() so a later connection does not start playback
                            // a second time.
                            pendingPlay = false
                            audioService?.play()
                        }
                    }
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // bindRequested stays set, so onCleared still unbinds the connection that Android
            // keeps and may reconnect.
            audioService = null
            serviceBound = false
            log.debug("Audio service disconnected")
        }
    }

    init {
        bindAudioService()
    }

    private fun bindAudioService() {
        val context = getApplication<Application>()
        val intent = Intent(context, AudioPlaybackService::class.java)
        // Starting the service as well as binding keeps it running under Android's started-service
        // rules after this view model unbinds.
        context.startService(intent)
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        // Marked after bindService returns, whether or not a connection ever arrives.
        bindRequested = true
    }
    
    // Unbinds only when a connection is live, resets position and play state while keeping the
    // track and lyrics, then binds again. When the new connection arrives it reapplies the held
    // track.
    fun resetServiceConnection() {
        viewModelScope.launch {
            val context = getApplication<Application>()
            
            // Unbind first if bound
            if (serviceBound) {
                try {
                    context.unbindService(serviceConnection)
                } catch (e: Exception) {
                    log.error("Error unbinding service", e)
                }
                // Set by hand because onServiceDisconnected is not called for an unbind made by
                // this client.
                serviceBound = false
                audioService = null
            }
            
            // Reset state
            _uiState.value = _uiState.value.copy(
                currentPosition = 0L,
                playbackState = PlaybackState.IDLE
            )
            
            // Rebind
            bindAudioService()
        }
    }

    // Starts one collector on the service's playback flow. The collector runs in viewModelScope
    // until the view model is cleared.
    private fun observePlaybackState() {
        audioService?.let { service ->
            viewModelScope.launch {
                service.playbackState.collect { state ->
                    val currentTrackId = _uiState.value.track?.id

                    // Example: the UI shows track B, the service reports A, and the playlist is
                    // [A, B]. B was queued but not played, so B stays on screen, paused, with its
                    // own duration and position.
                    val shouldUsePreviousTrack = currentTrackId != null
                        && state.currentTrack?.id != currentTrackId
                        && state.playlist.any { it.id == currentTrackId }

                    val displayTrack = if (shouldUsePreviousTrack) {
                        _uiState.value.track
                    } else {
                        state.currentTrack
                    }

                    val displayPlaybackState = if (shouldUsePreviousTrack) {
                        PlaybackState.PAUSED
                    } else {
                        when {
                            state.isPlaying -> PlaybackState.PLAYING
                            else -> PlaybackState.PAUSED
                        }
                    }

                    // hasNextTrack example: a playlist of 3 at index 2 has lastIndex 2. That gives
                    // false with repeat OFF and true with repeat ALL. An empty playlist gives
                    // false for both flags.
                    _uiState.value = _uiState.value.copy(
                        track = displayTrack,
                        duration = if (shouldUsePreviousTrack) _uiState.value.duration else state.duration,
                        currentPosition = if (shouldUsePreviousTrack) _uiState.value.currentPosition else state.currentPosition,
                        playbackState = displayPlaybackState,
                        repeatMode = state.repeatMode,
                        shuffleEnabled = state.shuffleEnabled,
                        // Same conditions as the service's skipToNext/skipToPrevious.
                        hasNextTrack = state.currentTrackIndex < state.playlist.lastIndex ||
                            (state.repeatMode == RepeatMode.ALL && state.playlist.isNotEmpty()),
                        hasPreviousTrack = state.currentTrackIndex > 0 ||
                            (state.repeatMode == RepeatMode.ALL && state.playlist.isNotEmpty())
                    )

                    // Update lyrics sync
                    updateCurrentLyricIndex(state.currentPosition)
                }
            }
        }
    }

    // Tries the cheapest source first. It checks the service's current track, then the service's
    // playlist, then the store's media map, and falls back to a network detail fetch. Only the
    // last two can load or play anything.
    fun initialize(trackId: String, title: String, autoPlay: Boolean = true) {
        viewModelScope.launch {
            
            // Check if we're resuming the same track
            val currentState = audioService?.playbackState?.value
            val currentTrackId = currentState?.currentTrack?.id
            
            // When currentTrackId is null, trackId cannot match it, because trackId is a non-null
            // String.
            if (currentState != null && currentTrackId == trackId) {
                // Just apply the current state without reloading
                applyServicePlaybackState(currentState)
                // Load lyrics for the current track
                currentState.currentTrack?.let { loadLyrics(it) }
                return@launch
            }

            val playlist = currentState?.playlist
            if (currentState != null && playlist != null) {
                // A queued track is shown paused from zero with its stored duration. The service
                // is not told to switch to it, and autoPlay is ignored on this path.
                val matchedTrack = playlist.firstOrNull { it.id == trackId }
                if (matchedTrack != null) {
                    _uiState.value = _uiState.value.copy(
                        track = matchedTrack,
                        isLoading = false,
                        error = null,
                        duration = matchedTrack.duration,
                        currentPosition = 0L,
                        playbackState = PlaybackState.PAUSED,
                        repeatMode = currentState.repeatMode,
                        shuffleEnabled = currentState.shuffleEnabled
                    )
                    loadLyrics(matchedTrack)
                    return@launch
                }
            }

            // Otherwise load the new track
            // First check if we have basic track info
            val basicMedia = appStore.dataSource?.mediaMap?.get(trackId)
            // An album id resolves to its tracks, queued from the first. If the album has no
            // tracks, nothing is loaded and the state is left unchanged.
            if (basicMedia?.type == "MusicAlbum") {
                // basicMedia.id can be null in the model, and an empty ParentId is then sent. The
                // callback launches a coroutine because loadPlaylist and loadTrack run as suspend
                // calls in viewModelScope.
                appStore.getItems(mapOf("ParentId" to (basicMedia.id ?: ""), "IncludeItemTypes" to "Audio", "Recursive" to "true", "SortBy" to "ParentIndexNumber,IndexNumber,SortName")) { medias ->
                    if (!medias.isNullOrEmpty()) {
                        viewModelScope.launch {
                            // The whole album is queued before loadTrack runs, so loadTrack
                            // compares the first track against whatever the service reports after
                            // the playlist load.
                            audioService?.loadPlaylist(medias.map { AudioTrack.fromMediaModel(it) })
                            loadTrack(medias.first(), autoPlay)
                            // play() is also called here because loadTrack returns without playing
                            // when the service already reports this track as current.
                            if (autoPlay) audioService?.play()
                        }
                    }
                }
            } else if (basicMedia != null) {
                // Use basic media info directly for immediate loading
                loadTrack(basicMedia, autoPlay)
            } else {
                // Try to fetch track details
                fetchTrackDetail(trackId, autoPlay)
            }
        }
    }
    
    private fun fetchTrackDetail(mediaId: String, autoPlay: Boolean) {
        // isLoading is cleared by loadTrack on success, by the null branch, or by the catch block.
        // No path leaves it true once getDetail calls back or throws.
        _uiState.value = _uiState.value.copy(isLoading = true)
        threadPool.submit {
            try {
                // The catch only covers exceptions thrown synchronously by getDetail. A null
                // result is reported through the callback with a fixed message.
                appStore.getDetail(mediaId) { media ->
                    if (media != null) {
                        viewModelScope.launch {
                            loadTrack(media, autoPlay)
                        }
                    } else {
                        viewModelScope.launch {
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                error = "Failed to load track details"
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                log.error("Error fetching track detail", e)
                viewModelScope.launch {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message
                    )
                }
            }
        }
    }

    // Has three outcomes. If the service is already on this track, its state is mirrored. If the
    // service holds another track, this one is queued and shown paused. Otherwise it is loaded
    // into the service and played when autoPlay is set.
    private suspend fun loadTrack(media: MediaModel, autoPlay: Boolean) {
        val track = AudioTrack.fromMediaModel(media)

        val serviceState = audioService?.playbackState?.value
        val currentTrackId = serviceState?.currentTrack?.id

        if (serviceState != null && currentTrackId == track.id) {
            applyServicePlaybackState(serviceState)
            loadLyrics(track)
            return
        }

        // Written before the service checks so that the title, duration and lyrics appear even
        // while no service is connected.
        _uiState.value = _uiState.value.copy(
            track = track,
            isLoading = false,
            duration = track.duration,
            playbackState = if (autoPlay) PlaybackState.LOADING else PlaybackState.IDLE
        )
        
        // Load lyrics
        loadLyrics(track)
        
        // With no service, the play intent is kept for onServiceConnected, which loads the track
        // held in the UI state.
        if (audioService == null) pendingPlay = autoPlay
        // Load track into service
        audioService?.let { service ->
            val existingTrack = serviceState?.currentTrack
            // Avoids interrupting another track the service is on. The earlier LOADING state is
            // overwritten with PAUSED.
            if (existingTrack != null && existingTrack.id != track.id) {
                service.addToPlaylist(track)
                _uiState.value = _uiState.value.copy(
                    track = track,
                    isLoading = false,
                    duration = track.duration,
                    currentPosition = 0L,
                    playbackState = PlaybackState.PAUSED
                )
                return
            }

            service.loadTrack(track)
            
            // Start playback if autoPlay is true
            if (autoPlay) {
                // play() follows loadTrack after a 100 ms pause. Removing the pause changes the
                // gap between the two service calls.
                delay(100) // Small delay before starting playback
                service.play()
            }
        }
    }

    // Replaces the UI's track with the service's current one, which may be null, and clears
    // isLoading and error. It does not reload lyrics; callers do that when needed.
    private fun applyServicePlaybackState(playbackState: AudioPlaybackState) {
        val updatedTrack = playbackState.currentTrack

        _uiState.value = _uiState.value.copy(
            track = updatedTrack,
            isLoading = false,
            error = null,
            duration = playbackState.duration,
            currentPosition = playbackState.currentPosition,
            playbackState = when {
                playbackState.isPlaying -> PlaybackState.PLAYING
                else -> PlaybackState.PAUSED
            },
            repeatMode = playbackState.repeatMode,
            shuffleEnabled = playbackState.shuffleEnabled
        )

        updateCurrentLyricIndex(playbackState.currentPosition)
    }


    // A track without a lyrics address, or whose lyrics fail to load, gets an empty list, and
    // updateCurrentLyricIndex returns early.
    private fun loadLyrics(track: AudioTrack) {
        viewModelScope.launch {
            // The lyrics and index from the previous track stay in place until this load finishes
            // or fails.
            _uiState.value = _uiState.value.copy(lyricsLoading = true)
            try {
                val lyrics = track.lyricsUrl?.let { lyricsRepository.getLyricsFromUrl(it) } ?: emptyList()
                _uiState.value = _uiState.value.copy(
                    lyrics = lyrics,
                    hasLyrics = lyrics.isNotEmpty(),
                    lyricsLoading = false
                )
                // Position updates that arrived while the lyrics loaded found an empty list and
                // were skipped, so the index is recomputed here.
                updateCurrentLyricIndex(_uiState.value.currentPosition)
            } catch (e: Exception) {
                log.error("Error loading lyrics", e)
                _uiState.value = _uiState.value.copy(
                    lyrics = emptyList(),
                    hasLyrics = false,
                    lyricsLoading = false
                )
            }
        }
    }
    
    /**
     * Create sample lyrics for demonstration
     */
    private fun createSampleLyrics(track: AudioTrack): List<LyricLine> {
        // Eleven fixed lines with rising times starting at 5000, three of which embed the track's
        // title, artist and album.
        return listOf(
            LyricLine(5000, "Welcome to the music player"),
            LyricLine(8000, "This is a sample lyric line"),
            LyricLine(12000, "Synchronized with the music"),
            LyricLine(16000, "Playing: ${track.title}"),
            LyricLine(20000, "By: ${track.artist}"),
            LyricLine(24000, "From album: ${track.album}"),
            LyricLine(28000, "Enjoy the synchronized lyrics"),
            LyricLine(32000, "This is just a demonstration"),
            LyricLine(36000, "Real lyrics would come from LRC files"),
            LyricLine(40000, "Or embedded metadata"),
            LyricLine(44000, "Thank you for listening!")
        )
    }

    // Has three paths. Without a connection it rebinds and defers. When the track was loaded
    // before it resumes at once. Otherwise it sets LOADING, loads, waits 100 ms and plays. With no
    // track it only logs.
    fun play() {
        log.debug("Play requested, service bound: $serviceBound")
        if (serviceBound && audioService != null) {
            val track = _uiState.value.track
            if (track == null) {
                log.warn("No track loaded")
                return
            }
            
            // A position, or the service already on this track (an album's queue), means it was loaded before
            val hasLoadedBefore = _uiState.value.currentPosition > 0 ||
                audioService?.playbackState?.value?.currentTrack?.id == track.id
            
            if (hasLoadedBefore) {
                // Track was loaded before, just resume
                _uiState.value = _uiState.value.copy(
                    playbackState = PlaybackState.PLAYING
                )
                audioService?.play()
            } else {
                // Track wasn't loaded yet, load it first then play
                _uiState.value = _uiState.value.copy(
                    playbackState = PlaybackState.LOADING
                )
                
                viewModelScope.launch {
                    try {
                        audioService?.loadTrack(track)
                        // Small delay before starting playback
                        delay(100)
                        audioService?.play()
                    } catch (e: Exception) {
                        log.error("Error starting playback", e)
                        _uiState.value = _uiState.value.copy(
                            error = "Failed to start playback: ${e.message}",
                            playbackState = PlaybackState.IDLE
                        )
                    }
                }
            }
        } else {
            // After the rebind, onServiceConnected loads the track and plays it.
            log.warn("Audio service not available, attempting to rebind")
            // Any track already in the UI state is then loaded by onServiceConnected and played.
            // With no track, the flag stays set for a later load.
            pendingPlay = true
            // bindAudioService is called on every such play, even when an earlier bind is still
            // waiting for its connection.
            bindAudioService()
        }
    }

    fun pause() {
        // The PAUSED state reaches the UI only through the collector's next emission.
        audioService?.pause()
    }

    fun togglePlayPause() {
        // LOADING and ERROR are ignored, so repeated taps during a load do not start a second
        // load.
        when (_uiState.value.playbackState) {
            PlaybackState.PLAYING -> pause()
            PlaybackState.PAUSED, PlaybackState.IDLE -> play()
            else -> {}
        }
    }

    fun seekTo(position: Long) {
        // The new position reaches the UI through the collector, and the lyric index is recomputed
        // there.
        audioService?.seekTo(position)
    }

    fun skipToNext() {
        audioService?.skipToNext()
    }

    fun skipToPrevious() {
        audioService?.skipToPrevious()
    }

    fun toggleRepeatMode() {
        // Cycles OFF to ALL to ONE and back to OFF. The UI's repeatMode changes only when the
        // service emits the new mode.
        val newRepeatMode = when (_uiState.value.repeatMode) {
            RepeatMode.OFF -> RepeatMode.ALL
            RepeatMode.ALL -> RepeatMode.ONE
            RepeatMode.ONE -> RepeatMode.OFF
        }
        audioService?.setRepeatMode(newRepeatMode)
    }

    fun toggleShuffle() {
        // The flip is computed from the UI's copy of the flag, which the collector keeps equal to
        // the service's last emission.
        val newShuffleEnabled = !_uiState.value.shuffleEnabled
        audioService?.setShuffleEnabled(newShuffleEnabled)
    }

    fun setBackgroundColor(color: Color?) {
        // Held only in the UI state; the service is not told, and service emissions do not touch
        // it.
        _uiState.value = _uiState.value.copy(backgroundColor = color)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    // Writes only when the index changes, so position ticks within one lyric line leave the state
    // as it is.
    private fun updateCurrentLyricIndex(position: Long) {
        val lyrics = _uiState.value.lyrics
        if (lyrics.isEmpty()) return
        
        // Find the lyric line that should be highlighted
        val currentIndex = LyricsUtils.findCurrentLyricIndex(lyrics, position)
        if (currentIndex != _uiState.value.currentLyricIndex) {
            _uiState.value = _uiState.value.copy(currentLyricIndex = currentIndex)
        }
    }

    private fun stopPositionUpdates() {
        positionUpdateJob?.cancel()
        positionUpdateJob = null
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the position job before unbinding. Coroutines in viewModelScope, including the
        // playback collector, end when the scope is cancelled.
        stopPositionUpdates()
        // Checks bindRequested instead of serviceBound, so a bind whose connection never arrived,
        // or that was disconnected, is still released.
        if (bindRequested) {
            try {
                getApplication<Application>().unbindService(serviceConnection)
                serviceBound = false
                bindRequested = false
            } catch (e: Exception) {
                log.error("Error unbinding audio service", e)
            }
        }
    }

    companion object {
        /**
         * Builds a factory that passes the Application through, because AndroidViewModel needs it
         * in its constructor.
         */
        fun factory(application: Application): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer {
                    MusicPlayerViewModel(application)
                }
            }
        }
    }
}
