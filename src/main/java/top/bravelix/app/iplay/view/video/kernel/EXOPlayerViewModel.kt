/*
 * Adapts ExoPlayer to the Player interface. loadVideo takes the HTTP address, headers and external
 * subtitles from a Source, and open() builds a MediaItem from them. Any later subtitle change
 * rebuilds and re-prepares that item at the current position. ExoPlayer events become
 * PlayerPropertyType reports to the delegate: the first READY of each load sends Duration and
 * Pause and starts the TimePos tick, while both ENDED and errors send EofReached. Track ids are
 * "group:track" indices into currentTracks, valid only until the track list changes. Headers and
 * the start position must be set before loadVideo to apply to that load.
 */
package top.bravelix.app.iplay.view.video.kernel

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.View
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import top.bravelix.app.iplay.view.player.Player
import top.bravelix.app.iplay.view.player.PlayerCacheRange
import top.bravelix.app.iplay.view.player.PlayerCapabilities
import top.bravelix.app.iplay.view.player.Source
import top.bravelix.app.iplay.view.player.SourceSupport
import top.bravelix.app.iplay.view.player.media.SubtitleHttpMedia
import top.bravelix.app.iplay.view.video.PlayerEventListener
import top.bravelix.app.iplay.view.video.PlayerPropertyType
import top.bravelix.app.iplay.view.video.PlayerSourceModel
import top.bravelix.lib.mpv.TrackItem
import androidx.media3.common.Player as Media3Player

/**
 * The EXO kernel, over Media3's ExoPlayer: speed, audio and subtitle tracks, external subtitles
 * and metadata (what [PlayerCapabilities.exo] offers); mpv-only settings are not taken. It runs on
 * the main thread and reports the position each second while a file is open.
 */
class EXOPlayerViewModel(view: View) : Player {
    /**
     * The application context, so the player holds no reference to the view's Activity.
     */
    private val context = view.context.applicationContext
    /**
     * Request headers for every open(). loadVideo, applyOption and the setHttp methods add to
     * them, and nothing clears them, so a header from an earlier source stays unless it is
     * replaced.
     */
    private val headers = linkedMapOf<String, String>()
    /**
     * Maps each external subtitle URL to its display name, or null when none is known. Insertion
     * order sets the order of the subtitle configurations, and the URL doubles as the
     * configuration id that tracks() matches to mark external tracks.
     */
    private val subtitleFiles = linkedMapOf<String, String?>()
    private val handler = Handler(Looper.getMainLooper())
    private var delegate: PlayerEventListener? = null
    private var videoUrl: String? = null
    /**
     * The start position for the next loadVideo only; loadVideo resets it to 0 once used.
     */
    private var startSeconds = 0L
    private var title: String? = null
    /**
     * Set to false by loadVideo and to true on the first STATE_READY. This sends Duration and
     * starts the tick once per load, even though READY comes again after each buffering or reopen.
     */
    private var opened = false
    /**
     * Built with the instance; destroy releases it, and the object cannot play again after that.
     */
    private val player: ExoPlayer = ExoPlayer.Builder(context).build()

    /**
     * Reposts itself every 1000 ms on the main looper. loadVideo and destroy remove it; without
     * that removal, a second load would run two ticks.
     */
    private val tick = object : Runnable {
        override fun run() {
            delegate?.onPropertyChange(PlayerPropertyType.TimePos, progress())
            handler.postDelayed(this, 1000)
        }
    }

    init {
        player.addListener(object : Media3Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // Pause is the inverse of playWhenReady, not of isPlaying, so buffering while
                // meant to play is reported as playing.
                delegate?.onPropertyChange(PlayerPropertyType.Pause, !playWhenReady)
            }

            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Media3Player.STATE_READY -> if (!opened) {
                        opened = true
                        delegate?.onPropertyChange(PlayerPropertyType.Duration, duration())
                        delegate?.onPropertyChange(PlayerPropertyType.Pause, !player.playWhenReady)
                        handler.post(tick)
                    }
                    // A finished stream sends EofReached true.
                    Media3Player.STATE_ENDED -> delegate?.onPropertyChange(PlayerPropertyType.EofReached, true)
                }
            }

            override fun onTracksChanged(tracks: Tracks) {
                // Only the kind of change is sent, with a null value; the delegate has to call
                // subtitles() and audios() again to see the new lists.
                delegate?.onPropertyChange(PlayerPropertyType.TrackList, null)
            }

            override fun onPlayerError(error: PlaybackException) {
                // A playback error sends the same EofReached true as a finished stream, so the
                // delegate gets no separate error signal.
                delegate?.onPropertyChange(PlayerPropertyType.EofReached, true)
            }
        })
    }

    override fun capabilities(): PlayerCapabilities = PlayerCapabilities.exo()

    override fun setDelegate(delegate: PlayerEventListener?) { this.delegate = delegate }
    override fun attach(holder: SurfaceHolder) { player.setVideoSurfaceHolder(holder) }
    override fun detach() { player.clearVideoSurface() }
    /**
     * Only the literal "null" is acted on, detaching the surface; any other value is ignored, and
     * attach() sets a surface again.
     */
    override fun setVideoOutput(output: String) { if (output == "null") player.clearVideoSurface() }
    override fun applyOption(options: Map<String, String>) {
        // Only speed, user-agent, referrer, pause, alang and slang are read, and other keys are
        // ignored. Header options reach the network only at the next open().
        options["speed"]?.toFloatOrNull()?.let(player::setPlaybackSpeed)
        options["user-agent"]?.let { headers["User-Agent"] = it }
        options["referrer"]?.let { headers["Referer"] = it }
        // "yes" clears playWhenReady, and any other value sets it.
        options["pause"]?.let { player.playWhenReady = it != "yes" }
        // alang and slang are comma lists: "en, ja,," becomes [en, ja]. An absent key leaves that
        // preference unchanged.
        val languages = { key: String -> options[key]?.split(',')?.map(String::trim)?.filter(String::isNotEmpty)?.toTypedArray() }
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().apply {
            languages("alang")?.let { setPreferredAudioLanguages(*it) }
            languages("slang")?.let { setPreferredTextLanguages(*it) }
        }.build()
    }
    override fun setLastWatchPosition(seconds: Long) { startSeconds = seconds }
    override fun loadSubtitle(subtitles: List<PlayerSourceModel>) {
        // Entries without a url are skipped. Before any loadVideo nothing reopens, and loadVideo
        // then clears the list, so subtitles must be added after the video is loaded.
        subtitles.forEach { sub -> sub.url?.let { subtitleFiles[it] = sub.name } }
        reopen()
    }
    override fun removeSubtitleFile(path: String) {
        // Reopens only when the path was present, so removing an unknown path does not restart the
        // stream.
        if (subtitleFiles.containsKey(path)) {
            subtitleFiles.remove(path)
            reopen()
        }
    }
    override fun play() { player.play() }
    /**
     * Goes straight to ExoPlayer's stop, which leaves the player idle rather than paused as the
     * interface default would, so the media must be prepared again before it can play.
     */
    override fun stop() { player.stop() }

    override fun loadVideo(source: Source) {
        // A source without an HTTP video address is ignored, and the previous video, headers and
        // subtitles all stay as they were.
        videoUrl = SourceSupport.videoHttpUrl(source) ?: return
        headers.putAll(SourceSupport.httpHeaders(source))
        subtitleFiles.clear()
        // Subtitles that come with the source replace any added earlier, and have no name.
        source.medias?.filterIsInstance<SubtitleHttpMedia>()?.forEach { subtitleFiles[it.url] = null }
        opened = false
        handler.removeCallbacks(tick)
        player.playWhenReady = true
        // startSeconds is in seconds and open() takes milliseconds, so a resume point of 754 opens
        // at 754000.
        open(startSeconds * 1000)
        startSeconds = 0
    }

    /** Opens the file again with the current subtitle files, where it is now. */
    private fun reopen() {
        // Rebuilds the item, so playback buffers again from currentPosition; the play or pause
        // state is kept.
        if (videoUrl != null) open(player.currentPosition)
    }

    /**
     * Each call builds a fresh data-source factory from the current headers, so header changes
     * take effect from the next open or reopen.
     */
    private fun open(positionMs: Long) {
        val item = MediaItem.Builder()
            .setUri(videoUrl)
            .setSubtitleConfigurations(subtitleFiles.map { (url, name) ->
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(url))
                    .setId(url)
                    .setLabel(name)
                    .setMimeType(subtitleMimeType(url))
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()
            })
            .build()
        // Cross-protocol redirects are allowed, so an address that redirects between http and
        // https still plays.
        val http = DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers).setAllowCrossProtocolRedirects(true)
        // The User-Agent entry, found whatever its letter case, is also passed to setUserAgent.
        headers.entries.firstOrNull { it.key.equals("User-Agent", true) }?.let { http.setUserAgent(it.value) }
        val factory = DefaultMediaSourceFactory(DefaultDataSource.Factory(context, http))
        // Sets the media at a start position in milliseconds, then prepares it; playback begins
        // once ready if playWhenReady is set, as loadVideo does.
        player.setMediaSource(factory.createMediaSource(item), positionMs)
        player.prepare()
    }

    /**
     * Uses the extension after the last dot, ignoring any query: "sub.ASS?t=1" gives ass and so
     * SSA. An unknown extension, or none at all, is treated as SubRip.
     */
    private fun subtitleMimeType(url: String) = when (url.substringBefore('?').substringAfterLast('.').lowercase()) {
        "vtt" -> MimeTypes.TEXT_VTT
        "ass", "ssa" -> MimeTypes.TEXT_SSA
        "ttml", "xml" -> MimeTypes.APPLICATION_TTML
        else -> MimeTypes.APPLICATION_SUBRIP
    }

    /** The tracks of one kind; ids are "group:track" in ExoPlayer's list. */
    private fun tracks(type: Int, name: String): List<TrackItem> =
        player.currentTracks.groups.withIndex().filter { it.value.type == type }.flatMap { (groupIndex, group) ->
            (0 until group.length).map { index ->
                val format = group.getTrackFormat(index)
                // The group index counts all groups, not only those of this type, which is what
                // select() looks up; for example, track 0 of groups index 2 is "2:0". external is
                // the subtitle URL that ends the format's id, or null.
                TrackItem(
                    id = "$groupIndex:$index",
                    type = name,
                    title = format.label,
                    lang = format.language?.takeIf { it != C.LANGUAGE_UNDETERMINED },
                    selected = group.isTrackSelected(index),
                    external = format.id?.let { id -> subtitleFiles.keys.firstOrNull { id.endsWith(it) } },
                )
            }
        }

    private fun select(type: Int, id: String) {
        // "no" or a malformed id parses to nulls: "no" splits to one part, which gives null. Like
        // a group index out of range, this disables the whole track type.
        val (groupIndex, index) = id.split(':').map { it.toIntOrNull() }.let { it.getOrNull(0) to it.getOrNull(1) }
        val group = groupIndex?.let { player.currentTracks.groups.getOrNull(it) }
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().apply {
            if (group == null || index == null) {
                setTrackTypeDisabled(type, true)
            } else {
                // Choosing a track re-enables the type, in case an earlier "no" had disabled it.
                setTrackTypeDisabled(type, false)
                setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
            }
        }.build()
    }

    /**
     * The first selected track's id, or "no" when no track of this type is selected.
     */
    private fun selectedId(type: Int, name: String) = tracks(type, name).firstOrNull { it.selected }?.id ?: "no"

    /**
     * A title set by setForcedMediaTitle takes precedence over the stream's metadata.
     */
    override fun mediaTitle(): String? = title ?: player.mediaMetadata.title?.toString()
    override fun mediaArtist(): String? = player.mediaMetadata.artist?.toString()
    override fun subtitles(): List<TrackItem> = tracks(C.TRACK_TYPE_TEXT, "sub")
    override fun audios(): List<TrackItem> = tracks(C.TRACK_TYPE_AUDIO, "audio")
    override fun currentSubtitleId(): String = selectedId(C.TRACK_TYPE_TEXT, "sub")
    override fun currentAudioId(): String = selectedId(C.TRACK_TYPE_AUDIO, "audio")
    override fun currentVideoId(): String = selectedId(C.TRACK_TYPE_VIDEO, "video")
    override fun useVideo(id: String) = select(C.TRACK_TYPE_VIDEO, id)
    override fun useSubtitle(id: String) = select(C.TRACK_TYPE_TEXT, id)
    override fun useAudio(id: String) = select(C.TRACK_TYPE_AUDIO, id)

    override fun isPlaying(): Boolean = player.isPlaying
    /**
     * Milliseconds to seconds, with any negative position read as 0.
     */
    override fun progress(): Double = player.currentPosition.coerceAtLeast(0) / 1000.0
    /**
     * C.TIME_UNSET, an unknown duration, reads as 0.0, as do negative values.
     */
    override fun duration(): Double = player.duration.takeIf { it != C.TIME_UNSET }?.coerceAtLeast(0)?.div(1000.0) ?: 0.0
    /**
     * A single range from the position to the buffered position, in seconds: at 30 s with 45000 ms
     * buffered it runs from 30.0 to 45.0.
     */
    override fun cachedRanges(): List<PlayerCacheRange> = listOf(PlayerCacheRange(progress(), player.bufferedPosition / 1000.0))
    override fun resume() { player.play() }
    override fun pause() { player.pause() }
    override fun seek(timeInSeconds: Long) { player.seekTo(timeInSeconds * 1000) }
    /**
     * A forward jump is not limited to the duration; a backward jump stops at 0.
     */
    override fun jumpForward(seconds: Int) { player.seekTo(player.currentPosition + seconds * 1000L) }
    override fun jumpBackward(seconds: Int) { player.seekTo((player.currentPosition - seconds * 1000L).coerceAtLeast(0)) }
    override fun destroy() {
        // The tick is removed first so it cannot call progress() on a released player.
        handler.removeCallbacks(tick)
        player.release()
    }
    override fun speed(speed: Float) { player.setPlaybackSpeed(speed) }
    /**
     * Sets the given speed rather than adding to the current one.
     */
    override fun speedUp(speed: Float) { speed(speed) }
    override fun speed(): Double = player.playbackParameters.speed.toDouble()
    /**
     * Maps 0 to 100 onto ExoPlayer's 0 to 1: 40 becomes 0.4 and 150 becomes 1.0.
     */
    override fun setVolume(volume: Int) { player.volume = (volume / 100f).coerceIn(0f, 1f) }
    /**
     * Scales the current volume and clamps it, so 0.8 times 1.5 gives 1.0.
     */
    override fun multiplyVolume(factor: Double) { player.volume = (player.volume * factor).toFloat().coerceIn(0f, 1f) }

    override fun setHttpUserAgent(userAgent: String) { headers["User-Agent"] = userAgent }
    override fun setHttpReferrer(referrer: String) { headers["Referer"] = referrer }
    override fun setHttpHeaderFields(headerFields: String) {
        // Takes comma-separated "Name: value" pairs, split at the first colon only, so "X-Time:
        // 10:30" stores 10:30. Parts without a colon are dropped.
        headerFields.split(',').mapNotNull { it.split(':', limit = 2).takeIf { p -> p.size == 2 } }
            .forEach { (name, value) -> headers[name.trim()] = value.trim() }
    }
    override fun setForcedMediaTitle(title: String) { this.title = title }
    override fun addSubtitleFile(path: String, select: Boolean) {
        // select is ignored: every added file gets no name and is flagged as a default subtitle
        // when the item is rebuilt.
        subtitleFiles[path] = null
        reopen()
    }

    // Not offered by this kernel (see PlayerCapabilities.exo()).
    override fun setAudioDelay(delay: Double) {}
    override fun setSecondarySubtitleDelay(delay: Double) {}
    override fun setSubtitleSpeed(speed: Double) {}
    override fun setSubtitleTextColor(color: String) {}
    override fun setSubtitleBorderColor(color: String) {}
    override fun setSubtitleBackgroundColor(color: String) {}
    override fun setSubtitleBold(enabled: Boolean) {}
    override fun setSubtitleItalic(enabled: Boolean) {}
    override fun setSubtitleJustification(enabled: Boolean, value: String) {}
    override fun setSubtitleFontSize(size: Int) {}
    override fun setSubtitleBorderStyle(style: String) {}
    override fun setSubtitleOutlineSize(size: Int) {}
    override fun setSubtitleShadowOffset(offset: Int) {}
    override fun setSubtitleAssOverride(enabled: Boolean) {}
    override fun setSubtitleScale(scale: Double) {}
    override fun setAudioPitchCorrection(enabled: Boolean) {}
    override fun setAudioChannels(channels: String) {}
    override fun setReverseStereo(enabled: Boolean) {}
    override fun setVideoAspectFit() {}
    override fun setVideoAspectCrop() {}
    override fun setVideoAspectStretch(displayAspectRatio: Double) {}
    override fun setCustomVideoAspect(ratio: Double) {}
    override fun setVideoZoom(zoom: Double) {}
    override fun setHardwareDecoder(decoder: String) {}
    /**
     * A fixed answer, since setHardwareDecoder does nothing in this kernel.
     */
    override fun currentHardwareDecoder(): String = "auto"
    override fun setDebanding(enabled: Boolean) {}
    override fun setDebandParameter(parameter: String, value: Int) {}
    override fun setVideoFilter(filter: String, value: Int) {}
    override fun acknowledgeInvocation(property: String) {}
    // The picture size under mpv's property names.
    override fun property(name: String): String? = player.videoFormat?.let {
        // Only width and height are answered, from the current video format; any other name, or no
        // video yet, gives null.
        when (name) { "width" -> it.width; "height" -> it.height; else -> null }
    }?.toString()
}
