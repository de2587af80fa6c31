/*
 * Adapts the app's Player contract to an mpv engine: playback, track, subtitle, audio and video
 * settings become mpv option writes or commands, and reads come back through option lookups and
 * track lists. The engine's observer pushes property changes through onProperty, which keeps five
 * names and forwards them as typed events to the single listener set by setDelegate. Some state
 * carries between calls. A watch position set before loadVideo is used by the next load only. The
 * last id given to useVideo is what currentVideoId returns when no video track is marked selected.
 */
package top.bravelix.app.iplay.view.video.kernel

import android.view.SurfaceHolder
import android.view.View
import top.bravelix.app.iplay.view.player.Player
import top.bravelix.app.iplay.view.player.PlayerCacheRange
import top.bravelix.app.iplay.view.player.PlayerCapabilities
import top.bravelix.app.iplay.view.player.PlayerRuntime
import top.bravelix.app.iplay.view.player.Source
import top.bravelix.app.iplay.view.player.SourceSupport
import top.bravelix.app.iplay.view.player.media.AudioHttpMedia
import top.bravelix.app.iplay.view.player.media.SubtitleHttpMedia
import top.bravelix.app.iplay.view.video.PlayerEventListener
import top.bravelix.app.iplay.view.video.PlayerPropertyType
import top.bravelix.app.iplay.view.video.PlayerSourceModel
import top.bravelix.lib.mpv.MPV
import top.bravelix.lib.mpv.TrackItem

/**
 * The MPV kernel: Player calls become mpv commands, options and properties on the engine, and the
 * engine's property reports go to the delegate on the main thread.
 */
open class MPVPlayerViewModel(view: View) : Player {
    /**
     * Protected, so subclasses of this open class can issue their own calls on the same engine.
     */
    protected val mpv = MPV(view.context.applicationContext)
    private var delegate: PlayerEventListener? = null
    /**
     * Seconds to start the next loaded file at; loadVideo consumes it and sets it back to 0.
     */
    private var lastWatchPosition = 0L
    /**
     * What currentVideoId returns when the track list has no selected video; starts as "auto" and
     * follows useVideo.
     */
    private var videoId = "auto"

    init {
        // The observer callback is moved onto the UI thread before onProperty runs, so the
        // delegate is called there.
        mpv.setObserver { name, value -> PlayerRuntime.runOnUiThread { onProperty(name, value) } }
    }

    private fun onProperty(name: String, value: Any?) {
        // Any other property name returns before the delegate is touched, so only these five reach
        // it, each with its value passed through unchanged.
        val type = when (name) {
            "pause" -> PlayerPropertyType.Pause
            "time-pos" -> PlayerPropertyType.TimePos
            "duration" -> PlayerPropertyType.Duration
            "eof-reached" -> PlayerPropertyType.EofReached
            "track-list" -> PlayerPropertyType.TrackList
            else -> return
        }
        delegate?.onPropertyChange(type, value)
    }

    override fun capabilities(): PlayerCapabilities = PlayerCapabilities.mpv()

    override fun setDelegate(delegate: PlayerEventListener?) { this.delegate = delegate }
    override fun attach(holder: SurfaceHolder) { mpv.attachSurface(holder.surface) }
    override fun detach() { mpv.detachSurface() }
    override fun resize(size: String) { mpv.setOption("android-surface-size", size) }
    override fun setVideoOutput(output: String) { mpv.setOption("vo", output) }
    override fun useVideo(id: String) { videoId = id; mpv.setOption("vid", id) }
    /**
     * Each entry is written as its own option in map iteration order, with no check of key or
     * value.
     */
    override fun applyOption(options: Map<String, String>) { options.forEach { (k, v) -> mpv.setOption(k, v) } }
    override fun setLastWatchPosition(seconds: Long) {
        lastWatchPosition = seconds
        // Also written to the engine at once, though loadVideo writes start again from the stored
        // value.
        mpv.setOption("start", seconds.toString())
    }
    override fun loadSubtitle(subtitles: List<PlayerSourceModel>) {
        // Entries with a null url are skipped; the track title is the name, or the url when the
        // name is null, and each added track is selected.
        subtitles.filter { it.url != null }.forEach { mpv.command("sub-add", it.url, "select", it.name ?: it.url) }
    }
    override fun addAudioFile(path: String, select: Boolean) {
        mpv.command("audio-add", path, if (select) "select" else "auto")
    }
    override fun removeSubtitleFile(path: String) {
        // Matches every track whose external path equals the given path and removes each by its
        // id, so all loaded copies of that file go.
        mpv.tracks("sub").filter { it.external == path }.forEach { mpv.command("sub-remove", it.id) }
    }
    override fun property(name: String): String? = mpv.getOption(name)
    override fun keyPress(key: String) { mpv.command("keypress", key) }
    override fun setSubtitleDelay(delay: Double) { mpv.setOption("sub-delay", delay.toString()) }
    override fun play() { mpv.resume() }
    override fun stop() { mpv.command("stop") }

    override fun loadVideo(source: Source) {
        // Without an HTTP url for the source nothing is loaded, and the stored watch position
        // stays for a later call.
        val url = SourceSupport.videoHttpUrl(source) ?: return
        val headers = SourceSupport.httpHeaders(source)
        if (headers.isNotEmpty()) {
            // Headers become one comma-joined list, e.g. Referer to a and Cookie to b gives
            // "Referer: a,Cookie: b"; with no headers the option is not written and keeps what it
            // held.
            setHttpHeaderFields(headers.entries.joinToString(",") { "${it.key}: ${it.value}" })
        }
        // A file loads from the start unless a watch position was set for it.
        mpv.setOption("start", lastWatchPosition.toString())
        // Example: after setLastWatchPosition(90) this load starts at 90 and the next one at 0.
        lastWatchPosition = 0
        mpv.command("loadfile", url)
        // Extra subtitle and audio media attached to the source are added after loadfile, passed
        // without a selection flag.
        source.medias?.filterIsInstance<SubtitleHttpMedia>()?.forEach { mpv.command("sub-add", it.url) }
        source.medias?.filterIsInstance<AudioHttpMedia>()?.forEach { mpv.command("audio-add", it.url) }
    }

    /**
     * The forced title wins; without it the engine's path is returned.
     */
    override fun mediaTitle(): String? = mpv.getOption("force-media-title") ?: mpv.path
    override fun mediaArtist(): String? = null
    override fun subtitles(): List<TrackItem> = mpv.tracks("sub")
    override fun audios(): List<TrackItem> = mpv.tracks("audio")
    /**
     * A null lookup reads as "no".
     */
    override fun currentSubtitleId(): String = mpv.getOption("sid") ?: "no"
    override fun currentAudioId(): String = mpv.getOption("aid") ?: "no"
    /**
     * Prefers the selected video in the track list; otherwise the last id given to useVideo, or
     * "auto" if there was none.
     */
    override fun currentVideoId(): String = mpv.tracks("video").firstOrNull { it.selected }?.id ?: videoId
    override fun useSubtitle(id: String) { mpv.setOption("sid", id) }
    override fun useAudio(id: String) { mpv.setOption("aid", id) }

    override fun isPlaying(): Boolean = mpv.isPlaying()
    override fun progress(): Double = mpv.timePos()
    override fun duration(): Double = mpv.duration()
    override fun cachedRanges(): List<PlayerCacheRange> = emptyList()
    override fun resume() { mpv.resume() }
    override fun pause() { mpv.pause() }
    /**
     * Absolute seek in seconds; the jump methods seek relative instead, and jumpBackward negates
     * its amount, so 10 becomes "-10".
     */
    override fun seek(timeInSeconds: Long) { mpv.command("seek", timeInSeconds.toString(), "absolute") }
    override fun jumpForward(seconds: Int) { mpv.command("seek", seconds.toString(), "relative") }
    override fun jumpBackward(seconds: Int) { mpv.command("seek", (-seconds).toString(), "relative") }
    override fun destroy() { mpv.destroy() }
    override fun speed(speed: Float) { mpv.setOption("speed", speed.toString()) }
    override fun speedUp(speed: Float) { speed(speed) }
    override fun speed(): Double = mpv.speed()
    override fun setVolume(volume: Int) { mpv.setVolume(volume) }
    override fun multiplyVolume(factor: Double) {
        // Reads the current volume and writes it scaled: "80" with factor 1.5 gives "120.0", while
        // a missing or non-numeric value counts as 100, so 1.5 gives "150.0".
        mpv.setOption("volume", ((mpv.getOption("volume")?.toDoubleOrNull() ?: 100.0) * factor).toString())
    }

    override fun setHttpUserAgent(userAgent: String) { mpv.setOption("user-agent", userAgent) }
    override fun setHttpReferrer(referrer: String) { mpv.setOption("referrer", referrer) }
    override fun setHttpHeaderFields(headerFields: String) { mpv.setOption("http-header-fields", headerFields) }
    override fun setForcedMediaTitle(title: String) { mpv.setOption("force-media-title", title) }

    override fun addSubtitleFile(path: String, select: Boolean) {
        mpv.command("sub-add", path, if (select) "select" else "auto")
    }
    override fun setAudioDelay(delay: Double) { mpv.setOption("audio-delay", delay.toString()) }
    override fun setSecondarySubtitleDelay(delay: Double) { mpv.setOption("secondary-sub-delay", delay.toString()) }
    override fun setSubtitleSpeed(speed: Double) { mpv.setOption("sub-speed", speed.toString()) }
    override fun setSubtitleTextColor(color: String) { mpv.setOption("sub-color", color) }
    override fun setSubtitleBorderColor(color: String) { mpv.setOption("sub-border-color", color) }
    override fun setSubtitleBackgroundColor(color: String) { mpv.setOption("sub-back-color", color) }
    override fun setSubtitleBold(enabled: Boolean) { mpv.setOption("sub-bold", yesNo(enabled)) }
    override fun setSubtitleItalic(enabled: Boolean) { mpv.setOption("sub-italic", yesNo(enabled)) }
    /**
     * The position goes to sub-justify, and enabled decides via sub-ass-justify whether it also
     * applies to ASS subtitles.
     */
    override fun setSubtitleJustification(enabled: Boolean, value: String) {
        mpv.setOption("sub-justify", value)
        mpv.setOption("sub-ass-justify", yesNo(enabled))
    }
    override fun setSubtitleFontSize(size: Int) { mpv.setOption("sub-font-size", size.toString()) }
    override fun setSubtitleBorderStyle(style: String) { mpv.setOption("sub-border-style", style) }
    override fun setSubtitleOutlineSize(size: Int) { mpv.setOption("sub-border-size", size.toString()) }
    override fun setSubtitleShadowOffset(offset: Int) { mpv.setOption("sub-shadow-offset", offset.toString()) }
    /**
     * Enabled maps to "force" rather than "yes"; disabled maps to "no".
     */
    override fun setSubtitleAssOverride(enabled: Boolean) { mpv.setOption("sub-ass-override", if (enabled) "force" else "no") }
    override fun setSubtitleScale(scale: Double) { mpv.setOption("sub-scale", scale.toString()) }

    override fun setAudioPitchCorrection(enabled: Boolean) { mpv.setOption("audio-pitch-correction", yesNo(enabled)) }
    override fun setAudioChannels(channels: String) { mpv.setOption("audio-channels", channels) }
    /**
     * The pan filter swaps the channels: output 0 takes input 1 and output 1 takes input 0.
     */
    override fun setReverseStereo(enabled: Boolean) { mpv.setOption("af", if (enabled) "pan=[stereo|c0=c1|c1=c0]" else "") }

    override fun setVideoAspectFit() {
        // Fit clears panscan and also resets the aspect override, undoing both crop and any ratio
        // set by the stretch or custom calls.
        mpv.setOption("panscan", "0")
        mpv.setOption("video-aspect-override", "-1")
    }
    /**
     * Crop only sets panscan and leaves any aspect override in place.
     */
    override fun setVideoAspectCrop() { mpv.setOption("panscan", "1") }
    override fun setVideoAspectStretch(displayAspectRatio: Double) {
        mpv.setOption("video-aspect-override", displayAspectRatio.toString())
    }
    override fun setCustomVideoAspect(ratio: Double) { mpv.setOption("video-aspect-override", ratio.toString()) }
    override fun setVideoZoom(zoom: Double) { mpv.setOption("video-zoom", zoom.toString()) }
    override fun setHardwareDecoder(decoder: String) { mpv.setOption("hwdec", decoder) }
    override fun currentHardwareDecoder(): String = mpv.getOption("hwdec") ?: "auto"
    override fun setDebanding(enabled: Boolean) { mpv.setOption("deband", yesNo(enabled)) }
    /**
     * The parameter name gets a deband- prefix, e.g. ("iterations", 4) sets deband-iterations to
     * "4".
     */
    override fun setDebandParameter(parameter: String, value: Int) { mpv.setOption("deband-$parameter", value.toString()) }
    /**
     * The filter name is used as the option name exactly as given.
     */
    override fun setVideoFilter(filter: String, value: Int) { mpv.setOption(filter, value.toString()) }
    /**
     * Reads the named property and discards the result.
     */
    override fun acknowledgeInvocation(property: String) { mpv.getOption(property) }

    /**
     * Turns a flag into mpv's yes/no option words.
     */
    private fun yesNo(enabled: Boolean) = if (enabled) "yes" else "no"
}
