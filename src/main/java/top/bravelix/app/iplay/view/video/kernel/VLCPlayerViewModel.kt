/*
 * Drives a libVLC media player behind the same Player contract: each view model makes one LibVLC
 * instance and one MediaPlayer, and libVLC events are turned into typed property events posted to
 * the delegate on the UI thread. Settings that libVLC takes per media, namely user agent,
 * referrer, start time, hardware decoding and subtitle autodetection, are only stored by the
 * setters and applyOption. They take effect when loadVideo builds the next Media. Track ids are
 * libVLC's integer ids kept as strings, with negative ids reported as "no". destroy releases the
 * player and then the LibVLC instance.
 */
package top.bravelix.app.iplay.view.video.kernel

import android.net.Uri
import android.view.SurfaceHolder
import android.view.View
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import top.bravelix.app.iplay.view.player.Player
import top.bravelix.app.iplay.view.player.PlayerCacheRange
import top.bravelix.app.iplay.view.player.PlayerCapabilities
import top.bravelix.app.iplay.view.player.PlayerRuntime
import top.bravelix.app.iplay.view.player.Source
import top.bravelix.app.iplay.view.player.SourceSupport
import top.bravelix.app.iplay.view.video.PlayerEventListener
import top.bravelix.app.iplay.view.video.PlayerPropertyType
import top.bravelix.lib.mpv.TrackItem

/**
 * The VLC kernel, over libVLC: speed, audio and subtitle tracks and metadata (what
 * [PlayerCapabilities.vlc] offers); mpv-only settings are not taken. libVLC's events reach the
 * delegate on the main thread.
 */
class VLCPlayerViewModel(view: View) : Player {
    /**
     * Created with an empty option list, so libVLC starts from its defaults.
     */
    private val libVLC = LibVLC(view.context.applicationContext, arrayListOf<String>())
    private val mediaPlayer = MediaPlayer(libVLC)
    private var delegate: PlayerEventListener? = null
    /**
     * Start offset in seconds for the next loadVideo only; it is cleared there.
     */
    private var startSeconds = 0L
    /**
     * userAgent and referrer outlive a single load: once set by a setter, applyOption or a
     * source's headers, they are added to every later Media until replaced.
     */
    private var userAgent: String? = null
    private var referrer: String? = null
    /**
     * Returned by mediaTitle only; the player itself does not read it.
     */
    private var title: String? = null
    /**
     * Any value other than "no" keeps hardware decoding on at the next load.
     */
    private var hardwareDecoder = "auto"
    private var subAutodetect = true
    /**
     * Last id passed to useVideo, returned when libVLC has no video track selected.
     */
    private var videoId = "no"

    init {
        mediaPlayer.setEventListener { event ->
            when (event.type) {
                // Playing and Paused map to the pause property as false and true.
                MediaPlayer.Event.Playing -> report(PlayerPropertyType.Pause, false)
                MediaPlayer.Event.Paused -> report(PlayerPropertyType.Pause, true)
                // Times arrive in milliseconds and are sent in seconds, e.g. 90500 becomes 90.5.
                MediaPlayer.Event.TimeChanged -> report(PlayerPropertyType.TimePos, event.timeChanged / 1000.0)
                MediaPlayer.Event.LengthChanged -> report(PlayerPropertyType.Duration, event.lengthChanged / 1000.0)
                // A playback error is reported the same way as the end of the file.
                MediaPlayer.Event.EndReached, MediaPlayer.Event.EncounteredError -> report(PlayerPropertyType.EofReached, true)
                // Track changes carry no value; the lists are read back through subtitles() and
                // audios().
                MediaPlayer.Event.ESAdded, MediaPlayer.Event.ESDeleted, MediaPlayer.Event.ESSelected ->
                    report(PlayerPropertyType.TrackList, null)
            }
        }
    }

    private fun report(type: PlayerPropertyType, value: Any?) {
        // The delegate is read when the posted block runs on the UI thread, not when the event
        // fired.
        PlayerRuntime.runOnUiThread { delegate?.onPropertyChange(type, value) }
    }

    override fun capabilities(): PlayerCapabilities = PlayerCapabilities.vlc()

    override fun setDelegate(delegate: PlayerEventListener?) { this.delegate = delegate }
    override fun attach(holder: SurfaceHolder) {
        mediaPlayer.vlcVout.setVideoSurface(holder.surface, holder)
        mediaPlayer.vlcVout.attachViews()
    }
    override fun detach() { mediaPlayer.vlcVout.detachViews() }
    override fun resize(size: String) {
        // Splits "WxH" into two ints, with unparsable or missing parts as 0: "1920x1080" gives
        // 1920 and 1080, while "1920" gives 1920 and 0.
        val (width, height) = size.split('x').map { it.toIntOrNull() ?: 0 }.let { it.getOrElse(0) { 0 } to it.getOrElse(1) { 0 } }
        mediaPlayer.vlcVout.setWindowSize(width, height)
    }
    override fun useVideo(id: String) {
        videoId = id
        // A non-numeric id is remembered but not applied to the player.
        id.toIntOrNull()?.let(mediaPlayer::setVideoTrack)
    }
    override fun applyOption(options: Map<String, String>) {
        // Only these keys are read and others are ignored; speed applies at once, while the rest
        // wait for loadVideo.
        options["speed"]?.toFloatOrNull()?.let(mediaPlayer::setRate)
        options["hwdec"]?.let { hardwareDecoder = it }
        options["user-agent"]?.let { userAgent = it }
        options["referrer"]?.let { referrer = it }
        // Any value except "no" turns autodetection on.
        options["sub-auto"]?.let { subAutodetect = it != "no" }
        // Without certificate checks, libVLC's certificate questions are answered yes.
        if (options["tls-verify"] == "no") VLCPlayerHelper.disableTLS(libVLC)
    }
    override fun setLastWatchPosition(seconds: Long) { startSeconds = seconds }
    override fun play() { mediaPlayer.play() }
    override fun stop() { mediaPlayer.stop() }

    override fun loadVideo(source: Source) {
        val url = SourceSupport.videoHttpUrl(source) ?: return
        // Only user-agent and referer headers are kept, matched case-insensitively; they replace
        // the stored values and stay for later loads, and all other headers are dropped.
        SourceSupport.httpHeaders(source).forEach { (name, value) ->
            when (name.lowercase()) {
                "user-agent" -> userAgent = value
                "referer" -> referrer = value
            }
        }
        val media = Media(libVLC, Uri.parse(url))
        // libVLC takes only these two HTTP fields per media.
        userAgent?.let { media.addOption(":http-user-agent=$it") }
        referrer?.let { media.addOption(":http-referrer=$it") }
        // Only a positive offset is added, but the offset is cleared either way.
        if (startSeconds > 0) media.addOption(":start-time=$startSeconds")
        startSeconds = 0
        // The second argument is false, so decoding is enabled without being forced.
        media.setHWDecoderEnabled(hardwareDecoder != "no", false)
        media.addOption(if (subAutodetect) ":sub-autodetect-file" else ":no-sub-autodetect-file")
        mediaPlayer.media = media
        // The player holds the media now, so this local reference is released.
        media.release()
        mediaPlayer.play()
    }

    private fun tracks(list: Array<MediaPlayer.TrackDescription>?, type: String, selected: Int): List<TrackItem> =
        list.orEmpty().filter { it.id >= 0 }.map { TrackItem(it.id.toString(), type, title = it.name, selected = it.id == selected) }

    override fun mediaTitle(): String? = title
    override fun mediaArtist(): String? = null
    override fun subtitles(): List<TrackItem> = tracks(mediaPlayer.spuTracks, "sub", mediaPlayer.spuTrack)
    override fun audios(): List<TrackItem> = tracks(mediaPlayer.audioTracks, "audio", mediaPlayer.audioTrack)
    /**
     * A negative current track reads as "no".
     */
    override fun currentSubtitleId(): String = mediaPlayer.spuTrack.takeIf { it >= 0 }?.toString() ?: "no"
    override fun currentAudioId(): String = mediaPlayer.audioTrack.takeIf { it >= 0 }?.toString() ?: "no"
    override fun currentVideoId(): String = mediaPlayer.videoTrack.takeIf { it >= 0 }?.toString() ?: videoId
    /**
     * Non-numeric ids such as "no" become -1.
     */
    override fun useSubtitle(id: String) { mediaPlayer.setSpuTrack(id.toIntOrNull() ?: -1) }
    override fun useAudio(id: String) { mediaPlayer.setAudioTrack(id.toIntOrNull() ?: -1) }

    override fun isPlaying(): Boolean = mediaPlayer.isPlaying
    /**
     * A negative time from libVLC reads as 0, and milliseconds become seconds.
     */
    override fun progress(): Double = mediaPlayer.time.coerceAtLeast(0) / 1000.0
    override fun duration(): Double = mediaPlayer.length.coerceAtLeast(0) / 1000.0
    override fun cachedRanges(): List<PlayerCacheRange> = emptyList()
    override fun resume() { mediaPlayer.play() }
    override fun pause() { mediaPlayer.pause() }
    override fun seek(timeInSeconds: Long) { mediaPlayer.setTime(timeInSeconds * 1000) }
    /**
     * Forward moves have no upper bound, while jumpBackward is clamped at 0: at 5000 ms, going
     * back 10 seconds gives 0.
     */
    override fun jumpForward(seconds: Int) { mediaPlayer.setTime(mediaPlayer.time + seconds * 1000L) }
    override fun jumpBackward(seconds: Int) { mediaPlayer.setTime((mediaPlayer.time - seconds * 1000L).coerceAtLeast(0)) }
    override fun destroy() {
        // The player is released before the LibVLC instance it was made from.
        mediaPlayer.release()
        libVLC.release()
    }
    override fun speed(speed: Float) { mediaPlayer.rate = speed }
    override fun speedUp(speed: Float) { speed(speed) }
    override fun speed(): Double = mediaPlayer.rate.toDouble()
    override fun setVolume(volume: Int) { mediaPlayer.setVolume(volume) }
    /**
     * Scaled from the current volume and truncated: 80 times 1.25 gives 100, and 75 times 0.5
     * gives 37.
     */
    override fun multiplyVolume(factor: Double) { mediaPlayer.setVolume((mediaPlayer.volume * factor).toInt()) }

    override fun setHttpUserAgent(userAgent: String) { this.userAgent = userAgent }
    override fun setHttpReferrer(referrer: String) { this.referrer = referrer }
    override fun setHttpHeaderFields(headerFields: String) {
        headerFields.split(',').mapNotNull { it.split(':', limit = 2).takeIf { p -> p.size == 2 } }.forEach { (name, value) ->
            when (name.trim().lowercase()) {
                "user-agent" -> userAgent = value.trim()
                "referer" -> referrer = value.trim()
            }
        }
    }
    override fun setForcedMediaTitle(title: String) { this.title = title }

    // Not offered by this kernel (see PlayerCapabilities.vlc()).
    override fun addSubtitleFile(path: String, select: Boolean) {}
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
    /**
     * Stored for the next loadVideo, where only "no" turns hardware decoding off.
     */
    override fun setHardwareDecoder(decoder: String) { hardwareDecoder = decoder }
    override fun currentHardwareDecoder(): String = hardwareDecoder
    override fun setDebanding(enabled: Boolean) {}
    override fun setDebandParameter(parameter: String, value: Int) {}
    override fun setVideoFilter(filter: String, value: Int) {}
    override fun acknowledgeInvocation(property: String) {}
    // The picture size under mpv's property names.
    override fun property(name: String): String? = mediaPlayer.currentVideoTrack?.let {
        // Only width and height are known; any other name, or having no current video track, gives
        // null.
        when (name) { "width" -> it.width; "height" -> it.height; else -> null }
    }?.toString()
}
