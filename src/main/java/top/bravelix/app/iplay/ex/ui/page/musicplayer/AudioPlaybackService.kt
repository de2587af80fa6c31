/*
 * Runs audio-only playback in a bound, started media-browser service that drives one Player
 * kernel, chosen from AppSetting, with its video output set to "null". Callers load a track or
 * queue, which resets the player and state, then call play(); play() asks for audio focus first
 * and then promotes the service to the foreground with a media notification. The player's property
 * callbacks and a once-a-second polling job feed updatePlaybackState, which rewrites the StateFlow
 * and the MediaSessionCompat state. The notification rebuilds from that state. The service's state
 * flow is copied into a companion-level flow, so observers that are not bound still see it. Album
 * art loads asynchronously, and a result is kept only if its track is still current.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View

import androidx.core.app.NotificationCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult

import kotlin.io.resolve

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.koin.core.component.KoinComponent

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.common.type.VideoDecodeType
import top.bravelix.app.iplay.config.AppSetting
import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.view.player.Player
import top.bravelix.app.iplay.view.player.PlayerDecoderMode
import top.bravelix.app.iplay.view.player.PlayerRuntime
import top.bravelix.app.iplay.view.video.PlayerEventListener
import top.bravelix.app.iplay.view.video.PlayerPropertyType
import top.bravelix.app.iplay.view.video.kernel.EXOPlayerViewModel
import top.bravelix.app.iplay.view.video.kernel.MPVPlayerViewModel
import top.bravelix.app.iplay.view.video.kernel.VLCPlayerViewModel

/**
 * Audio-only playback service using the existing Player abstraction
 * Works with all available player kernels (MPV, VLC, EXO)
 */
class AudioPlaybackService : MediaBrowserServiceCompat(), KoinComponent {
    
    /**
     * Lazily created logger; each debug/warn/error line below goes through it.
     */
    private val log by logger()
    
    /**
     * Returned from every onBind call; a bound client calls getService() on it to reach the public
     * methods (loadTrack, play, seekTo and so on) directly.
     */
    private val binder = AudioPlaybackBinder()
    inner class AudioPlaybackBinder : android.os.Binder() {
        fun getService(): AudioPlaybackService = this@AudioPlaybackService
    }
    
    /**
     * Main dispatcher, so collectors, the position loop and the album-art result all touch player
     * and session state on one thread; SupervisorJob keeps one failed child from cancelling the
     * others; the scope is cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    
    // Player instance, created in setupPlayer from AppSetting
    private var player: Player? = null
    
    // Audio focus management
    private lateinit var audioManager: AudioManager
    /**
     * Kept so releaseAudioFocus abandons the exact request that requestAudioFocus registered.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Set from the focus request result and the focus listener, cleared on permanent loss, release
     * and every track load; play() skips a new request while it is true.
     */
    private var hasAudioFocus = false
    
    // Media session for system integration
    private lateinit var mediaSession: MediaSessionCompat
    
    // Playback state and position tracking
    internal val _playbackState = MutableStateFlow(
        AudioPlaybackState(
            isPlaying = false,
            currentPosition = 0L,
            duration = 0L,
            currentTrack = null,
            repeatMode = RepeatMode.OFF,
            shuffleEnabled = false
        )
    )
    /**
     * Read-only view for bound clients; every write goes through _playbackState, mostly via
     * copy(), so untouched fields keep their values.
     */
    val playbackState: StateFlow<AudioPlaybackState> = _playbackState.asStateFlow()

    // Playlist management
    private var currentPlaylist: List<AudioTrack> = emptyList()
    /**
     * -1 means no queue is loaded; stop() restores it, addToPlaylist treats it like an empty
     * queue, and loadCurrentTrack ignores any index outside 0 until currentPlaylist.size - 1.
     */
    private var currentTrackIndex: Int = -1
    
    // Background position update job
    private var positionUpdateJob: Job? = null
    /**
     * Cancelled before each new art load, so only the most recent track's load can finish.
     */
    private var albumArtLoadJob: Job? = null
    /**
     * Shown as the notification's large icon and session artwork; loadCurrentTrack and stop()
     * clear it so a previous track's art never sticks to a new one.
     */
    internal var currentAlbumArtBitmap: Bitmap? = null
    
    companion object {
        private const val TAG = "AudioPlaybackService"
        /**
         * Shared by startForeground and notify, together with NOTIFICATION_ID, so every update
         * replaces the one foreground notification instead of stacking new ones.
         */
        private const val NOTIFICATION_CHANNEL_ID = "iplay_audio_playback_channel"
        private const val NOTIFICATION_ID = 2
        
        // Action constants
        const val ACTION_PLAY = "top.bravelix.app.iplay.action.audio.PLAY"
        const val ACTION_PAUSE = "top.bravelix.app.iplay.action.audio.PAUSE"
        const val ACTION_STOP = "top.bravelix.app.iplay.action.audio.STOP"
        const val ACTION_TOGGLE_PLAY_PAUSE = "top.bravelix.app.iplay.action.audio.TOGGLE_PLAY_PAUSE"
        const val ACTION_PLAY_INDEX = "top.bravelix.app.iplay.action.audio.PLAY_INDEX"
        const val ACTION_CLEAR_QUEUE = "top.bravelix.app.iplay.action.audio.CLEAR_QUEUE"
        /**
         * Read with a default of -1 for ACTION_PLAY_INDEX; playTrackAt ignores -1, so an intent
         * without the extra does nothing.
         */
        const val EXTRA_QUEUE_INDEX = "top.bravelix.app.iplay.extra.audio.QUEUE_INDEX"
        
        // Static shared playback state
        private val _sharedPlaybackState = MutableStateFlow(AudioPlaybackState())
        /**
         * Lives in the companion, so it outlives any one service instance and keeps the last
         * copied value after the service is destroyed; onCreate's collector is its only writer.
         */
        val sharedPlaybackState: StateFlow<AudioPlaybackState> = _sharedPlaybackState.asStateFlow()
        
        /**
         * Low importance gives a silent entry, with no badge, light or vibration; onCreate calls
         * this every time, and registering an existing channel id again does not add a second
         * channel.
         */
        fun createNotificationChannel(context: Context) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Audio Playback",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Controls for audio playback"
                setShowBadge(false)
                enableLights(false)
                enableVibration(false)
            }
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
    
    /**
     * mediaSession must exist before setupPlayer, because player callbacks reach
     * updatePlaybackState, which writes to the lateinit session; audioManager must be set before
     * any play() can request focus.
     */
    override fun onCreate() {
        super.onCreate()
        setupMediaSession()
        log.debug("AudioPlaybackService created")
        setupAudioManager()
        setupPlayer()
        createNotificationChannel(this)
        
        // Sync playback state to shared state flow
        serviceScope.launch {
            // Copies every emitted state into the companion flow; this loop ends only when
            // serviceScope is cancelled in onDestroy.
            playbackState.collect {
                _sharedPlaybackState.value = it
            }
        }
    }
    
    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Custom actions map straight onto the public methods; anything else, including media-button
     * intents from the notification's PendingIntents and a null intent after a sticky restart,
     * goes to MediaButtonReceiver, which forwards media-button events to the session callback.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_PLAY -> play()
            ACTION_PAUSE -> pause()
            ACTION_TOGGLE_PLAY_PAUSE -> {
                // Decides from the cached isPlaying flag, which may lag the player by up to one
                // polling tick.
                if (_playbackState.value.isPlaying) pause() else play()
            }
            ACTION_STOP -> stop()
            ACTION_PLAY_INDEX -> {
                val targetIndex = intent.getIntExtra(EXTRA_QUEUE_INDEX, -1)
                playTrackAt(targetIndex)
            }
            ACTION_CLEAR_QUEUE -> clearQueue()
            else -> MediaButtonReceiver.handleIntent(mediaSession, intent)
        }
        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // delivers a null intent.
        return START_STICKY
    }
    
    /**
     * Cancelling serviceScope also ends the state collector, the position loop and any pending art
     * load before the player and session are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        log.debug("AudioPlaybackService destroyed")
        serviceScope.cancel()
        releaseAudioFocus()
        player?.destroy()
        albumArtLoadJob?.cancel()
        mediaSession.release()
    }
    
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot {
        // Every client gets the same root id; onLoadChildren answers it with an empty list, so the
        // browser interface serves session access only.
        return BrowserRoot("root", null)
    }
    
    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // No browsable media items
        result.sendResult(mutableListOf())
    }
    
    private fun setupAudioManager() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    
    /**
     * Builds the player once per service instance; decoder mode and kernel are read from
     * AppSetting now, so later setting changes apply only to a newly created service.
     */
    private fun setupPlayer() {
        // A plain, unattached View is handed to the kernel constructors, because each kernel takes
        // a surface view even though no video is rendered.
        val surface = View(applicationContext)
        val decoderMode = when (AppSetting.shared.videoDecodeType) {
            VideoDecodeType.Hardware -> PlayerDecoderMode.Hardware
            VideoDecodeType.Software -> PlayerDecoderMode.Software
            else -> PlayerDecoderMode.Auto
        }

        // Global runtime settings are applied before the kernel is constructed; the font path
        // becomes null when external storage is unavailable.
        PlayerRuntime.configure(
            false,
            decoderMode,
            getExternalFilesDir("")?.resolve("font")?.path
        )

        // Any kernel type outside MPV, EXO and VLC falls back to MPV.
        player = when (AppSetting.shared.playerKernel) {
            PlayerKernelType.MPV -> MPVPlayerViewModel(surface)
            PlayerKernelType.EXO -> EXOPlayerViewModel(surface)
            PlayerKernelType.VLC -> VLCPlayerViewModel(surface)
            else -> {
                log.debug("Using default player: MPV for audio")
                // Fallback to default
                MPVPlayerViewModel(surface)
            }
        }
        
        player?.setDelegate(object : PlayerEventListener {
            override fun onPropertyChange(property: PlayerPropertyType, value: Any?) {
                when (property) {
                    PlayerPropertyType.EofReached -> {
                        // A non-Boolean or null value counts as false, so only an explicit true
                        // advances the queue.
                        val reachedEof = value as? Boolean ?: false
                        if (reachedEof) {
                            // At the last track this advances only under RepeatMode.ALL; otherwise
                            // playback stays at the end.
                            skipToNext()
                        }
                    }
                    PlayerPropertyType.Duration -> {
                        // Duration and TimePos changes only refresh state; the notification is
                        // refreshed by the polling loop or by the Pause branch.
                        updatePlaybackState()
                    }
                    PlayerPropertyType.TimePos -> {
                        updatePlaybackState()
                    }
                    // The value is the pause flag: false means playing, which starts the
                    // once-a-second loop, and true stops it; a non-Boolean value counts as not
                    // paused.
                    PlayerPropertyType.Pause -> {
                        val isPaused = value as? Boolean ?: false
                        updatePlaybackState()
                        updateNotification()
                        if (!isPaused) {
                            startPositionUpdates()
                        } else {
                            stopPositionUpdates()
                        }
                    }
                    else -> {}
                }
            }
        })
        // Audio only, no video output
        player?.setVideoOutput("null")
    }
    
    /**
     * Setting sessionToken links media-browser clients and the notification's MediaStyle to this
     * session; each callback just delegates to the matching public method, so session controls,
     * intents and bound calls share one code path.
     */
    private fun setupMediaSession() {
        mediaSession = MediaSessionCompat(this, "AudioPlaybackService")
        
        val flags = MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
        mediaSession.setFlags(flags)
        
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                play()
            }
            
            override fun onPause() {
                pause()
            }
            
            override fun onSkipToNext() {
                skipToNext()
            }
            
            override fun onSkipToPrevious() {
                skipToPrevious()
            }
            
            override fun onSeekTo(pos: Long) {
                seekTo(pos)
            }
            
            override fun onStop() {
                stop()
            }
        })
        
        mediaSession.isActive = true
        sessionToken = mediaSession.sessionToken
    }
    
    /**
     * Loads without autoplay: loadCurrentTrack uses its default autoPlay = false, so callers
     * follow up with play().
     */
    fun loadTrack(track: AudioTrack) {
        // Replace any existing playlist context with a single-track queue.
        currentPlaylist = listOf(track)
        currentTrackIndex = 0
        loadCurrentTrack()
    }

    /**
     * Duplicates are detected by id only; when nothing is loaded, the track becomes a one-item
     * queue through loadTrack, with no autoplay. Example: queue [a, b] playing a, adding c gives
     * [a, b, c] with the index still 0 and no reload.
     */
    fun addToPlaylist(track: AudioTrack) {
        if (currentPlaylist.any { it.id == track.id }) return

        if (currentPlaylist.isEmpty() || currentTrackIndex == -1) {
            loadTrack(track)
            return
        }

        currentPlaylist = currentPlaylist + track
        _playbackState.value = _playbackState.value.copy(
            playlist = currentPlaylist,
            currentTrackIndex = currentTrackIndex
        )
    }

    /**
     * tracks must be non-empty, because for an empty list the range is 0..-1 and coerceIn throws.
     * Otherwise the start is clamped: with 5 tracks, startIndex 7 becomes 4 and -2 becomes 0.
     */
    fun loadPlaylist(tracks: List<AudioTrack>, startIndex: Int = 0) {
        currentPlaylist = tracks
        currentTrackIndex = startIndex.coerceIn(0, tracks.size - 1)
        loadCurrentTrack()
    }

    /**
     * Out-of-range indices, including -1, are ignored; a valid index reloads and resumes only if
     * playback was running before the switch.
     */
    fun playTrackAt(index: Int) {
        if (index >= 0 && index < currentPlaylist.size) {
            val wasPlaying = _playbackState.value.isPlaying
            currentTrackIndex = index
            loadCurrentTrack(wasPlaying)
        }
    }
    
    /**
     * Trims the queue to the loaded track at index 0 without reloading it, so playback continues
     * uninterrupted.
     */
    fun clearQueue() {
        val currentTrack = _playbackState.value.currentTrack
        if (currentTrack == null) {
            // Keep whatever queue already exists when nothing is loaded.
            return
        }
        currentPlaylist = listOf(currentTrack)
        currentTrackIndex = 0
        _playbackState.value = _playbackState.value.copy(
            playlist = currentPlaylist,
            currentTrackIndex = currentTrackIndex
        )
    }
    
    /**
     * Focus is requested only when it is not already held; on success the session state and the
     * polling loop are updated before startForeground, so the notification built there already
     * shows isPlaying.
     */
    fun play() {
        log.debug("Play requested, hasAudioFocus: $hasAudioFocus")
        
        // A denied or delayed focus request leaves the player untouched and the service in the
        // background.
        if (hasAudioFocus || requestAudioFocus()) {
            log.debug("Audio focus confirmed, starting playback")
            player?.play()
            updatePlaybackState()
            startPositionUpdates()
            
            // Start foreground with the playback notification
            startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            log.warn("Audio focus not granted, cannot start playback")
        }
    }
    
    /**
     * stopForeground(false) keeps the notification but lets the user dismiss it; audio focus is
     * kept, so the next play() skips a new request.
     */
    fun pause() {
        log.debug("Pause requested")
        
        player?.pause()
        updatePlaybackState()
        stopPositionUpdates()
        // Dismissing the notification fires the ACTION_STOP delete intent, which reaches stop()
        // through the session callback.
        stopForeground(false)
        updateNotification()
    }
    
    /**
     * Full teardown: the player, focus, polling, artwork, queue and state are all cleared, the
     * session is marked stopped with empty metadata, the notification is removed and the service
     * stops itself.
     */
    fun stop() {
        log.debug("Stop requested")
        
        player?.stop()
        releaseAudioFocus()
        stopPositionUpdates()
        albumArtLoadJob?.cancel()
        currentAlbumArtBitmap = null
        // A default-constructed state also resets repeatMode and shuffleEnabled.
        _playbackState.value = AudioPlaybackState()
        currentPlaylist = emptyList()
        currentTrackIndex = -1
        
        // Reset MediaSession playback state
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_STOPPED, 0, 0f)
                .build()
        )
        mediaSession.setMetadata(null)
        
        stopForeground(true)
        stopSelf()
    }
    
    /**
     * Integer division truncates, so a request for 90999 ms seeks to second 90.
     */
    fun seekTo(position: Long) {
        // Position is in milliseconds, the player seeks in whole seconds
        player?.seek(position / 1000)
    }
    
    /**
     * Resumes on the new track only if the old one was playing. Example with 3 tracks at index 2:
     * under RepeatMode.ALL it wraps to 0; in any other mode nothing happens.
     */
    fun skipToNext() {
        val wasPlaying = _playbackState.value.isPlaying
        if (currentTrackIndex < currentPlaylist.size - 1) {
            currentTrackIndex++
            loadCurrentTrack(wasPlaying)
        } else if (_playbackState.value.repeatMode == RepeatMode.ALL) {
            currentTrackIndex = 0
            loadCurrentTrack(wasPlaying)
        }
    }
    
    /**
     * Mirrors skipToNext: at index 0 it wraps to the last track under RepeatMode.ALL only. It
     * always steps the queue and never restarts the current track.
     */
    fun skipToPrevious() {
        val wasPlaying = _playbackState.value.isPlaying
        if (currentTrackIndex > 0) {
            currentTrackIndex--
            loadCurrentTrack(wasPlaying)
        } else if (_playbackState.value.repeatMode == RepeatMode.ALL) {
            currentTrackIndex = currentPlaylist.size - 1
            loadCurrentTrack(wasPlaying)
        }
    }
    
    /**
     * Only stored in state; skipToNext and skipToPrevious read it the next time they reach either
     * end of the queue.
     */
    fun setRepeatMode(mode: RepeatMode) {
        _playbackState.value = _playbackState.value.copy(repeatMode = mode)
    }
    
    /**
     * Only the flag in state changes; the queue order is not touched here.
     */
    fun setShuffleEnabled(enabled: Boolean) {
        _playbackState.value = _playbackState.value.copy(shuffleEnabled = enabled)
    }
    
    /**
     * Does nothing when the index is out of range or the track has an empty audioUrl. Otherwise it
     * resets the player and focus, loads the source, publishes a fresh state and then plays if
     * autoPlay is set.
     */
    private fun loadCurrentTrack(autoPlay: Boolean = false) {
        if (currentTrackIndex >= 0 && currentTrackIndex < currentPlaylist.size) {
            val track = currentPlaylist[currentTrackIndex]
            if (track.audioUrl.isNotEmpty()) {
                log.debug("Loading track: ${track.title} - ${track.audioUrl}")
                
                // Stop any current playback and reset audio focus
                player?.stop()
                // Focus is dropped on every track change, so an autoplayed track runs
                // requestAudioFocus again in play().
                releaseAudioFocus()
                hasAudioFocus = false
                
                // Load new track
                player?.loadVideo(IPlayPlaybackQueryUtil.toPlayerSource(track.audioUrl))
                currentAlbumArtBitmap = null
                // A new state object rather than a copy: position 0, duration taken from track
                // metadata, and only repeat and shuffle carried over.
                _playbackState.value = AudioPlaybackState(
                    isPlaying = false,
                    currentPosition = 0,
                    duration = track.duration,
                    currentTrack = track,
                    repeatMode = _playbackState.value.repeatMode,
                    shuffleEnabled = _playbackState.value.shuffleEnabled,
                    playlist = currentPlaylist,
                    currentTrackIndex = currentTrackIndex
                )
                
                // Update MediaSession metadata
                updateMediaSessionMetadata(track)
                // Runs after the fresh state, so a player that reports no duration yet (0 or less)
                // leaves track.duration in place.
                updatePlaybackState()
                updateNotification()

                if (autoPlay) {
                    play()
                }
                
                log.debug("Track loaded successfully: ${track.title}")
            }
        }
    }
    
    /**
     * Converts the player's seconds to milliseconds, e.g. progress 12.3456 gives 12345 ms, with
     * negatives raised to 0. Duration falls back to the previous value when the player reports 0
     * or less. Does nothing if no player exists.
     */
    private fun updatePlaybackState() {
        player?.let { player ->
            val position = (player.progress() * 1000.0).toLong().coerceAtLeast(0L)
            val duration = (player.duration() * 1000.0).toLong().takeIf { it > 0L }
                ?: _playbackState.value.duration
            
            _playbackState.value = _playbackState.value.copy(
                isPlaying = player.isPlaying(),
                currentPosition = position,
                duration = duration,
                playlist = currentPlaylist,
                currentTrackIndex = currentTrackIndex
            )

            // Advertises the same seven actions in every state; the playback speed is always 1 and
            // the position is the one just computed.
            val stateBuilder = PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_SEEK_TO or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                )
                .setState(
                    if (player.isPlaying()) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                    position,
                    1f
                )
            mediaSession.setPlaybackState(stateBuilder.build())
        }
    }
    
    /**
     * Publishes the text metadata at once, with artwork only if a bitmap is cached; after
     * loadCurrentTrack the cache is null, so the art arrives later from
     * loadAlbumArtForMediaSession.
     */
    private fun updateMediaSessionMetadata(track: AudioTrack) {
        val artworkBitmap = currentAlbumArtBitmap
        val metadataBuilder = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.album)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.duration)

        if (artworkBitmap != null) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artworkBitmap)
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, artworkBitmap)
        }

        mediaSession.setMetadata(metadataBuilder.build())
        loadAlbumArtForMediaSession(track)
    }

    /**
     * A null or blank URL clears the cached bitmap without loading anything; otherwise the
     * previous load is cancelled and a new one starts on the IO dispatcher.
     */
    private fun loadAlbumArtForMediaSession(track: AudioTrack) {
        val artUrl = track.albumArt
        albumArtLoadJob?.cancel()

        if (artUrl.isNullOrBlank()) {
            currentAlbumArtBitmap = null
            return
        }

        albumArtLoadJob = serviceScope.launch(Dispatchers.IO) {
            try {
                // allowHardware(false) is needed because toNotificationBitmap draws into a
                // software Canvas, which cannot draw hardware bitmaps; the 512 size matches the
                // bitmap created there.
                val imageRequest = ImageRequest.Builder(this@AudioPlaybackService)
                    .data(artUrl)
                    .allowHardware(false)
                    .size(512)
                    .build()

                val imageLoader = Coil.imageLoader(this@AudioPlaybackService)
                val result = imageLoader.execute(imageRequest)
                // A failed request yields a null bitmap, which clears the cached art and
                // republishes metadata without an image.
                val bitmap = (result as? SuccessResult)
                    ?.drawable
                    ?.toNotificationBitmap()

                withContext(Dispatchers.Main) {
                    // Drops the result if the user moved to a different track (by id) while the
                    // image was loading.
                    if (_playbackState.value.currentTrack?.id != track.id) {
                        return@withContext
                    }

                    currentAlbumArtBitmap = bitmap

                    val metadataBuilder = MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist)
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.album)
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, _playbackState.value.duration)
                    if (bitmap != null) {
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap)
                    }
                    mediaSession.setMetadata(metadataBuilder.build())
                    updateNotification()
                }
            } catch (e: Exception) {
                log.error("Failed to load album art for media session", e)
            }
        }
    }
    
    /**
     * Returns early when focus is held. A delayed grant (AUDIOFOCUS_REQUEST_DELAYED) counts as not
     * granted, so play() gives up; the later AUDIOFOCUS_GAIN callback only sets the flag, and
     * playback waits for another play() call.
     */
    private fun requestAudioFocus(): Boolean {
        if (hasAudioFocus) {
            log.debug("Already have audio focus")
            return true
        }
        
        audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setAcceptsDelayedFocusGain(true)
            .setOnAudioFocusChangeListener { focusChange ->
                log.debug("Audio focus changed: $focusChange")
                // Permanent loss pauses and clears the flag; transient loss pauses but keeps the
                // flag, so resuming skips a new request; ducking changes nothing.
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        log.debug("Audio focus gained")
                        hasAudioFocus = true
                    }
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        log.debug("Audio focus lost permanently")
                        hasAudioFocus = false
                        player?.pause()
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        log.debug("Audio focus lost temporarily")
                        player?.pause()
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                        log.debug("Audio focus lost - can duck")
                    }
                }
            }
            .build()
        
        // Non-null here because it was assigned just above.
        val result = audioManager.requestAudioFocus(audioFocusRequest!!)
        hasAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        log.debug("Audio focus request result: $result")
        return hasAudioFocus
    }

    // Legacy audio focus change handling
    private fun onLegacyAudioFocusChange(focusChange: Int) {
        log.debug("Audio focus changed (legacy): $focusChange")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                log.debug("Audio focus gained (legacy)")
                hasAudioFocus = true
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                log.debug("Audio focus lost permanently (legacy)")
                hasAudioFocus = false
                player?.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                log.debug("Audio focus lost temporarily (legacy)")
                player?.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                log.debug("Audio focus lost - can duck (legacy)")
            }
        }
    }
    
    /**
     * Guarded by the flag, so repeated calls (stop after a track load, onDestroy after stop)
     * abandon the request at most once until focus is regained.
     */
    private fun releaseAudioFocus() {
        if (!hasAudioFocus) {
            log.debug("Audio focus already released")
            return
        }
        
        log.debug("Releasing audio focus")
        hasAudioFocus = false
        audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
    }
    
    /**
     * Cancels any earlier loop first, so at most one job runs. It runs on Main and refreshes state
     * and notification every 1000 ms until cancelled.
     */
    private fun startPositionUpdates() {
        positionUpdateJob?.cancel()
        positionUpdateJob = serviceScope.launch {
            while (isActive) {
                updatePlaybackState()
                updateNotification()
                delay(1000) // Update every second
            }
        }
    }
    
    private fun stopPositionUpdates() {
        positionUpdateJob?.cancel()
    }
    
    /**
     * Snapshots the current state. The position is clamped into 0..duration, so with duration 0
     * the bar is indeterminate at 0, and both values are capped to Int.MAX_VALUE for setProgress.
     */
    private fun buildNotification(): Notification {
        val currentTrack = _playbackState.value.currentTrack
        val isPlaying = _playbackState.value.isPlaying
        val duration = _playbackState.value.duration
        val currentPosition = _playbackState.value.currentPosition.coerceIn(0L, duration.coerceAtLeast(0L))
        // Exactly one of pause or play is shown, chosen by the cached isPlaying flag.
        val playPauseAction = if (isPlaying) {
            NotificationCompat.Action(
                R.drawable.baseline_pause_24,
                "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE)
            )
        } else {
            NotificationCompat.Action(
                R.drawable.baseline_play_arrow_24,
                "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY)
            )
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; SINGLE_TOP avoids
        // stacking a new MainActivity on top of an existing one.
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            },
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The three addAction calls are indices 0 (previous), 1 (play/pause) and 2 (next), which
        // setShowActionsInCompactView refers to. setOngoing(isPlaying) makes the notification
        // dismissible only while paused.
        return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(currentTrack?.title ?: "Unknown Title")
            .setContentText(currentTrack?.artist ?: "Unknown Artist")
            .setSubText(currentTrack?.album ?: "Unknown Album")
            .setSmallIcon(R.drawable.audio)
            .setLargeIcon(currentAlbumArtBitmap)
            .setContentIntent(contentIntent)
            .setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP)
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying)
            .setShowWhen(false)
            .setProgress(
                duration.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                currentPosition.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                duration <= 0L
            )
            .addAction(
                NotificationCompat.Action(
                    R.drawable.gobackward_15,
                    "Previous",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    )
                )
            )
            .addAction(playPauseAction)
            .addAction(
                NotificationCompat.Action(
                    R.drawable.goforward_15,
                    "Next",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    )
                )
            )
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.sessionToken)
                    .setShowActionsInCompactView(0, 1, 2)
            )
            .build()
    }
    
    /**
     * Skipped when no track is loaded, so after stop() resets state nothing reposts the
     * notification.
     */
    internal fun updateNotification() {
        if (_playbackState.value.currentTrack == null) return
        
        val notification = buildNotification()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Always draws into a square ARGB_8888 bitmap of the given size, stretching non-square images.
     * setBounds changes the drawable's own bounds.
     */
    private fun Drawable.toNotificationBitmap(size: Int = 512): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        setBounds(0, 0, size, size)
        draw(canvas)
        return bitmap
    }
}
