/*
 * Holds the player window's observable state and turns the kernel's property reports into flows
 * that the controls read. The activity registers this model as the player's event listener, so
 * onPropertyChange is where pause, time, duration, end-of-file and track reports enter, and
 * collectors started in init react to position, duration and pause. open resets per-file state,
 * looks up the saved row for the title, starts playback and then restores cached subtitles and
 * danmaku. The saved row is applied only once a duration arrives, and saveState writes it back.
 * Double taps and media keys share runGesture, which maps each configured action to a seek, a
 * pause toggle or a key press.
 */
package top.bravelix.app.iplay.ex.ui.player

import android.app.Activity
import android.net.Uri
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.ex.database.entities.PlaybackStateEntity
import top.bravelix.app.iplay.ex.database.iPlayDatabase
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.domain.subtitle.repository.ExternalSubtitleRepository
import top.bravelix.app.iplay.ex.preferences.PlayerOrientation
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.preferences.SingleActionGesture
import top.bravelix.app.iplay.ex.ui.player.danmaku.DanmakuComment
import top.bravelix.app.iplay.view.player.Player
import top.bravelix.app.iplay.view.player.Source
import top.bravelix.app.iplay.view.player.media.DanmukuHttpMedia
import top.bravelix.app.iplay.view.video.PlayerEventListener
import top.bravelix.app.iplay.view.video.PlayerPropertyType
import top.bravelix.lib.mpv.TrackItem

/**
 * The logger is declared at file level and marked internal, so other files in this package share
 * it.
 */
internal val log by logger()

/**
 * The player window's state: the kernel's reports (pause, position, duration, tracks) as flows, the
 * controls' actions, the playlist, external subtitles and danmaku, and the playback state that is
 * saved per media title when the window is left and restored when the same media is played again.
 */
class PlayerViewModel(val host: PlayerHost) : ViewModel(), PlayerEventListener, KoinComponent {
    // Koin's inject is lazy, so these dependencies resolve on first use rather than at
    // construction.
    private val playerPreferences by inject<PlayerPreferences>()
    private val gesturePreferences by inject<GesturePreferences>()
    private val database by inject<iPlayDatabase>()
    val externalSubtitleRepository by inject<ExternalSubtitleRepository>()

    // The player is read through the host on every access.
    val player: Player? get() = host.player

    /** The media server's report of what plays, for a site's item; null for other media. */
    var playbackData: EmbyModel.EmbyPlaybackData? = null

    // A null value means no report has arrived yet for the current file; open sets position and
    // duration back to null.
    private val _paused = MutableStateFlow<Boolean?>(null)
    val paused: StateFlow<Boolean?> = _paused.asStateFlow()
    private val _position = MutableStateFlow<Int?>(null)
    val position: StateFlow<Int?> = _position.asStateFlow()
    private val _duration = MutableStateFlow<Int?>(null)
    val duration: StateFlow<Int?> = _duration.asStateFlow()
    private val _playbackSpeed = MutableStateFlow<Float?>(null)
    val playbackSpeed: StateFlow<Float?> = _playbackSpeed.asStateFlow()
    private val _mediaTitle = MutableStateFlow("")
    val mediaTitle: StateFlow<String> = _mediaTitle.asStateFlow()
    private val _subtitleTracks = MutableStateFlow<List<TrackItem>>(emptyList())
    val subtitleTracks: StateFlow<List<TrackItem>> = _subtitleTracks.asStateFlow()
    private val _audioTracks = MutableStateFlow<List<TrackItem>>(emptyList())
    val audioTracks: StateFlow<List<TrackItem>> = _audioTracks.asStateFlow()

    // Carries one-off overlay messages; seekBy writes ShowText here.
    val playerUpdate = MutableStateFlow<PlayerUpdates>(PlayerUpdates.None)
    private val _controlsShown = MutableStateFlow(true)
    val controlsShown: StateFlow<Boolean> = _controlsShown.asStateFlow()
    val panelShown = MutableStateFlow(Panels.None)
    // This total grows across consecutive seeks: two +10 s double taps make it 20 and show "+20s".
    // updateSeekAmount sets it directly, for example back to 0.
    private val _seekAmount = MutableStateFlow(0)
    val seekAmount: StateFlow<Int> = _seekAmount.asStateFlow()
    private val _isSeekingForwards = MutableStateFlow(true)
    val isSeekingForwards: StateFlow<Boolean> = _isSeekingForwards.asStateFlow()

    /** Cached path to the name shown for each external subtitle. */
    val _externalSubtitleMetadata = MutableStateFlow<Map<String, String>>(emptyMap())
    val externalSubtitleMetadata: StateFlow<Map<String, String>> = _externalSubtitleMetadata.asStateFlow()
    val _danmakuComments = MutableStateFlow<List<DanmakuComment>>(emptyList())
    val danmakuComments: StateFlow<List<DanmakuComment>> = _danmakuComments.asStateFlow()
    var loadedDanmakuUrl: String? = null
    /** The aspect ratio sheet's last choice, by its label; null until one is made. */
    var aspectRatio: String? = null

    /** Local playlist entries; the next one plays when a file ends. */
    var playlist: List<Uri> = emptyList()
    // Index into playlist. The activity clamps it into range when it sets both, and playNext
    // advances it before opening the next entry.
    var playlistIndex = 0
    // Headers of the file opened last; playNext reuses them for every later playlist entry.
    private var headers: Map<String, String> = emptyMap()
    // The saved row read by open, held until the Duration report arrives, applied once and then
    // cleared.
    private var pendingState: PlaybackStateEntity? = null

    // These three collectors run for the model's whole life in viewModelScope; how each value is
    // handled lies in the collector classes.
    init {
        viewModelScope.launch { position.collect(PlaybackPositionCollector(this@PlayerViewModel)) }
        viewModelScope.launch { duration.collect(PlaybackRangeCollector(this@PlayerViewModel)) }
        viewModelScope.launch { paused.collect(PauseStateCollector(this@PlayerViewModel)) }
    }

    // Values arrive untyped, so each branch casts with as?, and a value of the wrong type becomes
    // null rather than an exception.
    override fun onPropertyChange(property: PlayerPropertyType, value: Any?) {
        when (property) {
            PlayerPropertyType.Pause -> _paused.value = value as? Boolean
            // Positions are truncated to whole seconds, so 12.9 becomes 12.
            PlayerPropertyType.TimePos -> _position.value = (value as? Number)?.toInt()
            PlayerPropertyType.Duration -> {
                _duration.value = (value as? Number)?.toInt()
                // The file is open: its tracks exist, so the saved state can be put back.
                pendingState?.let(::applyPlaybackState)
                // Clearing the row keeps a later Duration report for the same file from applying
                // the saved speed and delays again over the user's changes.
                pendingState = null
                // The speed is read back from the player, so a speed restored from the saved row
                // shows in the controls.
                _playbackSpeed.value = player?.speed()?.toFloat()
                // Only the Video orientation depends on the file, and it is applied here because
                // the picture size can be known from this point.
                if (playerPreferences.orientation.get() == PlayerOrientation.Video) host.applyOrientation(PlayerOrientation.Video)
            }
            // Only a true report counts; false or null is ignored.
            PlayerPropertyType.EofReached -> if (value == true) {
                // A file that could not be opened ends too: its loading (the circle) is over.
                if (_duration.value == null) _duration.value = 0
                playNext()
            }
            // Both track lists are read again in full on every track list change, and stay empty
            // while there is no player.
            PlayerPropertyType.TrackList -> {
                _subtitleTracks.value = player?.subtitles().orEmpty()
                _audioTracks.value = player?.audios().orEmpty()
            }
        }
    }

    /**
     * Opens [source] under [title]: the saved state of that title (or [startTime] when one is given)
     * says where it starts, the title's cached subtitles come back, and a danmaku source is fetched.
     */
    fun open(
        source: Source,
        title: String,
        startTime: Long = 0,
        headers: Map<String, String> = emptyMap(),
        danmakuHeaders: List<String> = emptyList(),
    ) {
        // Saving first stores the outgoing file under its title before the title changes;
        // reopening the same title saves its current state before reading it back.
        saveState()
        this.headers = headers
        _mediaTitle.value = title
        // Per-file state is cleared synchronously, before the coroutine starts, so the old file's
        // subtitles, danmaku and times do not linger while the new file loads.
        _externalSubtitleMetadata.value = emptyMap()
        _danmakuComments.value = emptyList()
        _position.value = null
        _duration.value = null
        viewModelScope.launch {
            // Titles are the key, so two sources opened under the same title share one saved row.
            val state = withContext(Dispatchers.IO) { database.videoDataDao().getVideoDataByTitle(title) }
            pendingState = state
            // An explicit start time wins. Otherwise the saved position is used only when
            // savePositionOnQuit is on, and 0 in every other case. For example, startTime 0 with a
            // saved 95 and the setting on starts at 95, while startTime 30 starts at 30 whatever
            // is saved.
            val start = if (startTime > 0) startTime else state?.lastPosition?.takeIf { playerPreferences.savePositionOnQuit.get() }?.toLong() ?: 0L
            val player = host.player
            // PlayerSurfaceView takes the source and start in one call; for other players the
            // start position is set first and the video is loaded after it.
            if (player is PlayerSurfaceView) {
                player.playFile(source, start)
            } else {
                player.setLastWatchPosition(start)
                player.loadVideo(source)
            }
            val metadata = mutableMapOf<String, String>()
            // Cached subtitles for this title are added back. The metadata map filled during that
            // restore is merged into the path-to-name flow.
            restoreCachedSubtitles(externalSubtitleRepository.getSubtitlesForMedia(title), this@PlayerViewModel, metadata)
            _externalSubtitleMetadata.update { it + metadata }
            // Only the first danmaku media of the source is fetched; a source without one leaves
            // the comment list empty.
            source.medias?.filterIsInstance<DanmukuHttpMedia>()?.firstOrNull()?.url?.let { url ->
                loadedDanmakuUrl = url
                loadDanmaku(danmakuHeaders, url, this@PlayerViewModel)
            }
        }
    }

    private fun playNext() {
        // With no next entry, or no playlist at all (size 0, index 0), nothing else opens. The
        // window closes only if closeAfterEof is on and the host context is an Activity.
        if (playlistIndex + 1 >= playlist.size) {
            if (playerPreferences.closeAfterEof.get()) (host.context as? Activity)?.finish()
            return
        }
        playlistIndex++
        val uri = playlist[playlistIndex]
        // The entry's last path segment becomes its title, so its saved state is found by file
        // name. The stored headers go both into the source and into open.
        open(top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil.toPlayerSource(uri.toString(), headers = headers),
            uri.lastPathSegment ?: uri.toString(), headers = headers)
    }

    private fun applyPlaybackState(state: PlaybackStateEntity) {
        // Nothing is restored while there is no player.
        val player = player ?: return
        player.speed(state.playbackSpeed.toFloat())
        // A stored track id of "no" leaves the player's own subtitle or audio choice in place.
        if (state.sid != "no") player.useSubtitle(state.sid)
        if (state.aid != "no") player.useAudio(state.aid)
        // Delays are stored in milliseconds and handed to the player in seconds, so a stored 250
        // becomes 0.25.
        player.setSubtitleDelay(state.subDelay / 1000.0)
        player.setSubtitleSpeed(state.subSpeed)
        player.setSecondarySubtitleDelay(state.secondarySubDelay / 1000.0)
        player.setAudioDelay(state.audioDelay / 1000.0)
    }

    /** Saves position, speed, tracks and delays under the media title; nothing before a file is open. */
    fun saveState() {
        // Nothing is saved without a player, with a blank title, or before a positive duration is
        // known, so a file that never opened does not overwrite its row.
        val player = player ?: return
        val title = _mediaTitle.value.takeIf { it.isNotBlank() } ?: return
        val duration = player.duration() ?: 0.0
        if (duration <= 0.0) return
        val position = player.progress() ?: 0.0
        // Reads a property given in seconds as integer milliseconds; a missing or unparsable value
        // counts as 0, and "-0.5" gives -500.
        fun millis(name: String) = ((player.property(name)?.toDoubleOrNull() ?: 0.0) * 1000).toInt()
        // Position and time remaining are truncated to whole seconds: a duration of 100.7 with a
        // position of 40.2 stores 40 and 60.
        val state = PlaybackStateEntity(
            mediaTitle = title,
            lastPosition = position.toInt(),
            playbackSpeed = player.speed() ?: 1.0,
            sid = player.currentSubtitleId(),
            subDelay = millis("sub-delay"),
            subSpeed = player.property("sub-speed")?.toDoubleOrNull() ?: 1.0,
            secondarySid = player.property("secondary-sid") ?: "no",
            secondarySubDelay = millis("secondary-sub-delay"),
            aid = player.currentAudioId(),
            audioDelay = millis("audio-delay"),
            timeRemaining = (duration - position).toInt(),
        )
        // The window may be going away: the row is written before this returns.
        runBlocking(Dispatchers.IO) { database.videoDataDao().upsert(state) }
    }

    fun showToast(message: String) {
        Toast.makeText(host.context, message, Toast.LENGTH_SHORT).show()
    }

    // The choice is made on the player's isPlaying, not on the paused flow.
    fun pauseUnpause() {
        val player = player ?: return
        if (player.isPlaying()) player.pause() else player.resume()
    }

    // seconds is an absolute position from the start of the file.
    fun seekTo(seconds: Int) {
        player?.seek(seconds.toLong())
    }

    fun setSpeed(speed: Float) {
        player?.speed(speed)
        // The flow takes the requested value directly instead of waiting for a report.
        _playbackSpeed.value = speed
    }

    fun updateSeekAmount(amount: Int) {
        _seekAmount.value = amount
    }

    // Each double tap region does what the gesture settings give it; a custom action presses the
    // key that input.conf can bind (the mouse's back / double-click / forward buttons).
    fun handleLeftDoubleTap() = runGesture(gesturePreferences.leftSingleActionGesture.get(), forward = false, key = "MBTN_BACK")

    fun handleRightDoubleTap() = runGesture(gesturePreferences.rightSingleActionGesture.get(), forward = true, key = "MBTN_FORWARD")

    /** The media keys (headset, notification) do what the gesture settings give them; other keys go on to the kernel. */
    fun handleMediaKey(keyCode: Int): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> runGesture(gesturePreferences.mediaPreviousGesture.get(), forward = false, key = "PREV")
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> runGesture(gesturePreferences.mediaPlayGesture.get(), forward = true, key = "PLAYPAUSE")
            KeyEvent.KEYCODE_MEDIA_NEXT -> runGesture(gesturePreferences.mediaNextGesture.get(), forward = true, key = "NEXT")
            else -> return false
        }
        return true
    }

    // forward picks the seek direction and key names what a Custom action presses. Every caller,
    // media keys included, seeks by the double-tap duration setting.
    private fun runGesture(gesture: SingleActionGesture, forward: Boolean, key: String) {
        val seconds = gesturePreferences.doubleTapToSeekDuration.get()
        when (gesture) {
            SingleActionGesture.None -> Unit
            SingleActionGesture.Seek -> seekBy(if (forward) seconds else -seconds)
            SingleActionGesture.PlayPause -> pauseUnpause()
            SingleActionGesture.Custom -> player?.keyPress(key)
        }
    }

    private fun seekBy(seconds: Int) {
        // Direction and running total are updated before the jump. After +10 and then -10 the
        // total is 0 and the text reads "0s", because only positive totals get a "+".
        _isSeekingForwards.value = seconds > 0
        _seekAmount.update { it + seconds }
        if (seconds > 0) player?.jumpForward(seconds) else player?.jumpBackward(-seconds)
        playerUpdate.value = PlayerUpdates.ShowText("${if (_seekAmount.value > 0) "+" else ""}${_seekAmount.value}s")
    }

    fun handleCenterDoubleTap() = runGesture(gesturePreferences.centerSingleActionGesture.get(), forward = true, key = "MBTN_LEFT_DBL")

    fun handleCenterSingleTap() = handleCenterDoubleTap()

    fun showControls() {
        _controlsShown.value = true
    }

    fun hideControls() {
        _controlsShown.value = false
    }

    fun selectSubtitle(id: String) = player?.useSubtitle(id)

    fun selectAudio(id: String) = player?.useAudio(id)

    /** Copies a picked subtitle file into the cache, remembers it for this title and loads it. */
    fun addSubtitle(uri: Uri) {
        viewModelScope.launch {
            // The display name is read first because it becomes part of the copy's file name.
            val name = displayName(uri)
            val copy = withContext(Dispatchers.IO) {
                // Any failure while opening the stream (a null stream throws through !!) or while
                // copying yields null, and the user gets a toast instead.
                runCatching {
                    val dir = File(host.context.cacheDir, "subtitles").apply { mkdirs() }
                    // Prefixing the copy with the current time in milliseconds keeps two picks
                    // with the same name in separate files.
                    File(dir, "${System.currentTimeMillis()}_$name").also { file ->
                        host.hostContentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use(input::copyTo) }
                    }
                }.getOrNull()
            }
            if (copy == null) {
                showToast("Failed to add subtitle")
                return@launch
            }
            // The subtitle is recorded under the current media title, the same key open uses to
            // ask the repository for a title's subtitles.
            externalSubtitleRepository.addSubtitle(uri.toString(), name, copy.path, _mediaTitle.value)
            addDownloadedSubtitle(copy.path, name, this@PlayerViewModel)
        }
    }

    fun addAudio(uri: Uri) {
        viewModelScope.launch { addAudioTrack(uri, this@PlayerViewModel) }
    }

    fun removeExternalSubtitle(path: String) {
        viewModelScope.launch { removeSubtitle(path, this@PlayerViewModel) }
    }

    // Prefers the provider's display name. With no cursor, no row or a null name, it falls back to
    // the text after the last '/' of the last path segment, and then to "subtitle".
    private fun displayName(uri: Uri): String =
        host.hostContentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "subtitle"
}
