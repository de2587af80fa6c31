/*
 * Hosts one of three player kernels inside an Android SurfaceView and forwards almost every Player
 * call to it. initialize must run first: it picks the kernel, configures the runtime, registers
 * this view as the kernel's delegate and pushes an mpv-style option map built from the injected
 * preferences. Until then viewModel is null and every forwarded call does nothing or returns its
 * fallback. Surface callbacks attach and detach the kernel and remember the video track across
 * surface loss. The playFile and loadVideo paths skip a URL equal to the last one loaded. Kernel
 * events come back through the PlayerEventListener overrides and go to the single listener set by
 * setEventListener. String-keyed command, setProperty and getProperty calls map mpv-style names
 * onto typed Player methods.
 */
package top.bravelix.app.iplay.ex.ui.player

import android.content.Context
import android.os.Environment
import android.util.AttributeSet
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import `is`.xyz.mpv.keyMapping
import kotlin.reflect.KProperty
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.common.type.VideoDecodeType
import top.bravelix.app.iplay.config.AppSetting
import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.preferences.AudioPreferences
import top.bravelix.app.iplay.ex.preferences.DecoderPreferences
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.preferences.SubtitlesPreferences
import top.bravelix.app.iplay.ex.ui.player.controls.components.panels.toColorHexString
import top.bravelix.app.iplay.view.player.PlayerCacheRange
import top.bravelix.app.iplay.view.player.PlayerCapabilities
import top.bravelix.app.iplay.view.player.PlayerDecoderMode
import top.bravelix.app.iplay.view.player.PlayerRuntime
import top.bravelix.app.iplay.view.player.Source
import top.bravelix.app.iplay.view.player.SourceSupport
import top.bravelix.app.iplay.view.video.PlayerEventListener
import top.bravelix.app.iplay.view.video.PlayerPropertyType
import top.bravelix.app.iplay.view.video.PlayerSourceModel
import top.bravelix.app.iplay.view.video.kernel.EXOPlayerViewModel
import top.bravelix.app.iplay.view.video.kernel.MPVPlayerViewModel
import top.bravelix.app.iplay.view.video.kernel.VLCPlayerViewModel
import top.bravelix.lib.mpv.TrackItem

/**
 * The view implements Player itself, so code that expects a Player can use it directly; most
 * Player methods pass straight through to the kernel view model.
 */
class PlayerSurfaceView(context: Context, attributes: AttributeSet) : SurfaceView(context, attributes),
    KoinComponent,
    SurfaceHolder.Callback,
    PlayerEventListener,
    top.bravelix.app.iplay.view.player.Player {

    var isExiting = false

    /**
     * These are Koin lazy injections, so each preferences object is resolved on first read, which
     * happens in initialize or applyPlayerConfiguration.
     */
    private val audioPreferences by inject<AudioPreferences>()
    private val playerPreferences by inject<PlayerPreferences>()
    private val decoderPreferences by inject<DecoderPreferences>()
    private val advancedPreferences by inject<AdvancedPreferences>()
    private val subtitlesPreferences by inject<SubtitlesPreferences>()
    private val log by logger()

    /**
     * "no" means no video track is remembered. surfaceDestroyed stores the kernel's current video
     * id here, and surfaceCreated uses it to reselect that track.
     */
    private var videoId = "no"
    /**
     * These three properties read from and write to the kernel through TrackDelegate. Writes to
     * secondarySid are ignored because setValue has no branch for "secondary-sid".
     */
    var sid: String by TrackDelegate("sid", this)
    var secondarySid: String by TrackDelegate("secondary-sid", this)
    var aid: String by TrackDelegate("aid", this)

    /**
     * The last video URL handed to the kernel; the playFile overloads and loadVideo compare
     * against it so the same URL is not loaded twice.
     */
    private var filePath: String? = null
    private var audioPath: String? = null
    /**
     * This is the active kernel, set only by initialize.
     */
    private var viewModel: top.bravelix.app.iplay.view.player.Player? = null

    /**
     * Holds only one listener; each call to setEventListener replaces the previous one.
     */
    private var mpvEventListener: PlayerEventListener? = null

    init {
        // Without this registration the surface callbacks below never run and the kernel is never
        // attached to the surface.
        holder.addCallback(this)
    }

    override fun capabilities(): PlayerCapabilities {
        // With no kernel yet, this reports PlayerCapabilities.none().
        return viewModel?.capabilities() ?: PlayerCapabilities.none()
    }

    /**
     * The explicit playerKernel argument wins over the stored preference. The runtime is
     * configured before the kernel view model is built, and the options are applied only after the
     * view model exists, because applyPlayerConfiguration writes through viewModel.
     */
    fun initialize(
        configDir: String,
        cacheDir: String,
        fontDir: String,
        playerKernel: PlayerKernelType? = null
    ) {
        val kernel = playerKernel ?: (playerPreferences.playerKernel.get())
        log.info("Initializing player with kernel: $kernel")

        // Any decode type other than Hardware or Software maps to Auto.
        val decoderMode = when (AppSetting.shared.videoDecodeType) {
            VideoDecodeType.Hardware -> PlayerDecoderMode.Hardware
            VideoDecodeType.Software -> PlayerDecoderMode.Software
            else -> PlayerDecoderMode.Auto
        }
        // This runs before a kernel view model is created.
        PlayerRuntime.configure(false, decoderMode, fontDir)

        // Any kernel type not matched above falls back to MPV.
        viewModel = when (kernel) {
            PlayerKernelType.MPV -> MPVPlayerViewModel(this)
            PlayerKernelType.EXO -> EXOPlayerViewModel(this)
            PlayerKernelType.VLC -> VLCPlayerViewModel(this)
            else -> {
                log.info("Using default player: MPV")
                MPVPlayerViewModel(this)
            }
        }

        // Kernel events then reach this view's PlayerEventListener overrides, which relay them to
        // mpvEventListener.
        viewModel?.setDelegate(this)
        // With false, the surface keeps the default z-order rather than being placed as a media
        // overlay.
        setZOrderMediaOverlay(false)
        applyPlayerConfiguration(configDir)
    }

    /**
     * This is a fixed ratio of 16/9 ≈ 1.778 and does not depend on the video being played.
     */
    fun getVideoOutAspect(): Double? = 16.0 / 9.0

    /**
     * On the first creation videoId is "no", so only the video output is chosen (gpu-next when the
     * preference is on, otherwise gpu). After a surface loss, the id saved by surfaceDestroyed
     * (for example "1") is reselected and playback resumes.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        log.debug("Surface created, attaching to player")
        viewModel?.attach(holder)
        if (videoId == "no") viewModel?.setVideoOutput(if (!decoderPreferences.gpuNext.get()) "gpu" else "gpu-next")
        else {
            viewModel?.useVideo(videoId)
            viewModel?.resume()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // The size is passed as "WIDTHxHEIGHT", for example "1920x1080".
        viewModel?.resize("${width}x${height}")
    }

    /**
     * The current video id is read first, while the kernel is still attached, and then playback is
     * paused and the surface detached. If the kernel is null, "no" is stored, so the next
     * surfaceCreated only sets the video output.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        log.debug("Surface destroyed, detaching from player")
        videoId = viewModel?.currentVideoId() ?: "no"
        viewModel?.pause()
        viewModel?.detach()
    }

    /**
     * Wraps a bare URL and its headers into a Source and defers to the Source overload.
     */
    fun playFile(filePath: String, startTime: Long = 0, headers: Map<String, String> = emptyMap()) {
        playFile(IPlayPlaybackQueryUtil.toPlayerSource(filePath, headers = headers), startTime)
    }

    /**
     * Returns early when the Source has no video URL, or when that URL equals the one already
     * loaded. In either case the start time is not applied.
     */
    fun playFile(source: Source, startTime: Long = 0) {
        val httpUrl = SourceSupport.videoHttpUrl(source) ?: return
        if (httpUrl == filePath) return
        this.filePath = httpUrl
        this.audioPath = SourceSupport.audioHttpUrl(source)
        log.debug("Video source {}", source)
        // The kernel takes the start position for the next file it loads.
        viewModel?.setLastWatchPosition(startTime)
        viewModel?.loadVideo(source)
    }

    /**
     * Compares the raw filePath argument rather than a URL derived from a Source. This overload
     * sets no start position before loading.
     */
    fun playFile(filePath: String, audioUrl: String, headers: Map<String, String> = emptyMap()) {
        if (filePath != this.filePath) {
            this.filePath = filePath
            this.audioPath = audioUrl
            viewModel?.loadVideo(IPlayPlaybackQueryUtil.toPlayerSource(filePath, audioUrl, headers))
        }
    }

    /**
     * Same as the overload above, except that startTime is passed to the kernel before loadVideo.
     */
    fun playFile(filePath: String, audioUrl: String, startTime: Long, headers: Map<String, String> = emptyMap()) {
        if (filePath != this.filePath) {
            this.filePath = filePath
            this.audioPath = audioUrl
            viewModel?.setLastWatchPosition(startTime)
            viewModel?.loadVideo(IPlayPlaybackQueryUtil.toPlayerSource(filePath, audioUrl, headers))
        }
    }

    /**
     * Unlike playFile(Source), this also rejects a blank URL; for example, a Source whose video
     * URL is "" is ignored here.
     */
    override fun loadVideo(source: Source) {
        val httpUrl = SourceSupport.videoHttpUrl(source)
        val audio = SourceSupport.audioHttpUrl(source)
        if (httpUrl.isNullOrBlank() || httpUrl == filePath) return
        filePath = httpUrl
        audioPath = audio
        viewModel?.loadVideo(source)
    }

    fun setEventListener(listener: PlayerEventListener) {
        this.mpvEventListener = listener
    }

    /**
     * A linkedMapOf keeps insertion order, and later writes to the same key replace earlier ones.
     * The keys are mpv option names, and the whole map goes to whichever kernel is active in one
     * applyOption call.
     */
    private fun applyPlayerConfiguration(configDir: String) {
        val options = linkedMapOf<String, String>()

        // The video output chosen here matches the one surfaceCreated picks from the same gpuNext
        // preference.
        options["vo"] = if (decoderPreferences.gpuNext.get()) "gpu-next" else "gpu"
        options["ytdl"] = "no"
        options["hwdec"] = if (decoderPreferences.tryHWDecoding.get()) "auto" else "no"
        options["hwdec-codecs"] = "all"
        // This vf value can be extended further down when CPU debanding is chosen.
        if (decoderPreferences.useYUV420P.get()) {
            options["vf"] = "format=yuv420p"
        }

        // Verbose logging sets msg-level to "all=v"; otherwise it is "all=warn".
        val msgLevel = if (advancedPreferences.verboseLogging.get()) "v" else "warn"
        options["msg-level"] = "all=$msgLevel"
        options["keep-open"] = "yes"
        options["input-default-bindings"] = "yes"

        // Certificates are checked against cacert.pem in the app's files directory.
        options["tls-verify"] = "yes"
        options["tls-ca-file"] = "${context.filesDir.path}/cacert.pem"

        // mkdirs creates the public Pictures directory if it is missing; its result is not
        // checked.
        val screenshotDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        screenshotDir.mkdirs()
        options["screenshot-directory"] = screenshotDir.path

        // Each VideoFilters entry writes its own preference value under its own option name.
        VideoFilters.entries.forEach { filter ->
            val value = filter.preference(decoderPreferences).get()
            options[filter.playerProperty] = value.toString()
        }
        options["speed"] = playerPreferences.defaultSpeed.get().toString()
        options["vd-lavc-film-grain"] = "cpu"

        val enablePreciseSeeking = playerPreferences.usePreciseSeeking.get()
        options["hr-seek"] = if (enablePreciseSeeking) "yes" else "no"
        options["hr-seek-framedrop"] = if (enablePreciseSeeking) "no" else "yes"

        options["alang"] = audioPreferences.preferredLanguages.get()
        // The delay is stored in milliseconds and passed in seconds; for example, 250 becomes
        // "0.25".
        val audioDelaySeconds = audioPreferences.defaultAudioDelay.get().toDouble() / 1000.0
        options["audio-delay"] = audioDelaySeconds.toString()
        options["audio-pitch-correction"] = audioPreferences.audioPitchCorrection.get().toString()
        // The boost cap is added on top of 100; for example, a cap of 30 gives volume-max "130".
        options["volume-max"] = (100 + audioPreferences.volumeBoostCap.get()).toString()
        // A channel layout, or for reverse stereo an audio filter.
        audioPreferences.audioChannels.get().let { options[it.property] = it.value }

        options["slang"] = subtitlesPreferences.preferredLanguages.get()
        // This uses the same millisecond-to-second conversion as the audio delay; for example,
        // -500 becomes "-0.5".
        val subDelaySeconds = subtitlesPreferences.defaultSubDelay.get().toDouble() / 1000.0
        // Auto-loading takes the subtitle files beside the video whose names hold its name. With it
        // off and no search paths, subtitles are attached only through command("sub-add", ...) or
        // loadSubtitles.
        options["sub-auto"] = if (subtitlesPreferences.autoload.get()) "fuzzy" else "no"
        // An empty value gives no extra folders to search for subtitle files.
        options["sub-file-paths"] = ""
        options["sub-fonts-dir"] = "${context.filesDir.path}/fonts/"
        options["sub-delay"] = subDelaySeconds.toString()
        options["sub-speed"] = subtitlesPreferences.defaultSubSpeed.get().toString()
        options["secondary-sub-delay"] =
            (subtitlesPreferences.defaultSecondarySubDelay.get().toDouble() / 1000.0).toString()

        // A blank font preference falls back to "sans-serif".
        options["sub-font"] = subtitlesPreferences.font.get().ifBlank { "sans-serif" }
        // When the override is off, neither key is written, so the kernel keeps its own defaults
        // for them.
        if (subtitlesPreferences.overrideAssSubs.get()) {
            options["sub-ass-override"] = "force"
            options["sub-ass-justify"] = "yes"
        }

        options["sub-font-size"] = subtitlesPreferences.fontSize.get().toString()
        options["sub-bold"] = if (subtitlesPreferences.bold.get()) "yes" else "no"
        options["sub-italic"] = if (subtitlesPreferences.italic.get()) "yes" else "no"
        options["sub-justify"] = subtitlesPreferences.justification.get().value
        options["sub-color"] = subtitlesPreferences.textColor.get().toColorHexString()
        options["sub-back-color"] = subtitlesPreferences.backgroundColor.get().toColorHexString()
        options["sub-border-color"] = subtitlesPreferences.borderColor.get().toColorHexString()
        options["sub-border-size"] = subtitlesPreferences.borderSize.get().toString()
        options["sub-border-style"] = subtitlesPreferences.borderStyle.get().value
        options["sub-shadow-offset"] = subtitlesPreferences.shadowOffset.get().toString()
        options["sub-pos"] = subtitlesPreferences.subPos.get().toString()
        options["sub-scale"] = subtitlesPreferences.subScale.get().toString()

        // CPU debanding appends a gradfun filter to any existing vf. With yuv420p on, vf becomes
        // "format=yuv420p,@deband:gradfun=radius=12"; with it off, listOfNotNull drops the null
        // and only the filter remains. GPU debanding sets deband=yes instead.
        when (decoderPreferences.debanding.get()) {
            Debanding.None -> Unit
            Debanding.CPU -> options["vf"] = listOfNotNull(options["vf"], "@deband:gradfun=radius=12").joinToString(",")
            Debanding.GPU -> options["deband"] = "yes"
        }
        // mpv.conf and input.conf, which the Advanced settings write to the config dir, come last
        // and so win over the settings above.
        options["config-dir"] = configDir
        options["config"] = "yes"

        // When no kernel exists, none of the options are sent.
        viewModel?.applyOption(options)
    }

    /**
     * Returns true when the key is consumed. Multi-character events and bare modifier keys are
     * left to the rest of the view system.
     */
    fun onKey(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_MULTIPLE || KeyEvent.isModifierKey(event.keyCode)) {
            // Not handled
            return false
        }

        // Try mpv's predefined key mapping first, then fall back to the printed character.
        val key = keyMapping[event.keyCode] ?: run {
            if (!event.isPrintingKey) {
                // Only the first press of an unmapped key is logged, so holding it down does not
                // flood the log.
                if (event.repeatCount == 0)
                    log.debug("Unmapped non-printable key ${event.keyCode}")

                return false
            }

            // Get the Unicode character currently mapped to the key
            val unicodeCodepoint = event.unicodeChar
            // A set COMBINING_ACCENT bit marks a dead key.
            if (unicodeCodepoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
                // The character is a dead key, which should not cause any immediate output.
                return false
            }

            unicodeCodepoint.toChar().toString()
        }

        // Repeats are consumed but not forwarded, so a held key sends only one press to the
        // kernel.
        if (event.repeatCount > 0)
            return true

        // Modifiers are always joined in the order shift, ctrl, alt, meta, followed by the key.
        // For example, Shift and Ctrl held on a printable key whose character is "A" send
        // "shift+ctrl+A".
        val mods = mutableListOf<String>()
        if (event.isShiftPressed)
            mods.add("shift")
        if (event.isCtrlPressed)
            mods.add("ctrl")
        if (event.isAltPressed)
            mods.add("alt")
        if (event.isMetaPressed)
            mods.add("meta")

        mods.add(key)
        viewModel?.keyPress(mods.joinToString("+"))
        return true
    }

    /**
     * This relay and those below pass each kernel event through unchanged; an event is dropped
     * when no listener is set.
     */
    override fun onPropertyChange(name: PlayerPropertyType, value: Any?) {
        mpvEventListener?.onPropertyChange(name, value)
    }

    override fun onWindowSizeChange() {
        mpvEventListener?.onWindowSizeChange()
    }

    override fun onSelectSubtitle() {
        mpvEventListener?.onSelectSubtitle()
    }

    override fun onSelectAudio() {
        mpvEventListener?.onSelectAudio()
    }

    override fun onSelectVideo() {
        mpvEventListener?.onSelectVideo()
    }

    override fun onPipEnter() {
        mpvEventListener?.onPipEnter()
    }

    override fun onTapPlaylist() {
        mpvEventListener?.onTapPlaylist()
    }

    override fun onTapComment() {
        mpvEventListener?.onTapComment()
    }

    override fun onOrientationChange() {
        mpvEventListener?.onOrientationChange()
    }

    override fun onAdvanceConfig() {
        mpvEventListener?.onAdvanceConfig()
    }

    /**
     * Takes an mpv-style argument vector. Unknown command names, and commands missing their
     * required argument, are ignored without error.
     */
    fun command(vararg args: String) {
        when(args.getOrNull(0)) {
            "sub-add" -> {
                // Argument 1 is the URL, 3 is the name and 4 is the value; argument 2 is not read.
                // For example, ("sub-add", url, "select", "Eng", "en") loads one track named
                // "Eng". Missing names default to "External Subtitle" and "unknown".
                val url = args.getOrNull(1)
                if (url != null) {
                    viewModel?.loadSubtitle(listOf(PlayerSourceModel().apply {
                        this.url = url
                        name = args.getOrNull(3) ?: "External Subtitle"
                        value = args.getOrNull(4) ?: "unknown"
                    }))
                }
            }

            "seek" -> {
                // A time that is missing or not a whole number ignores the seek. Only an exact
                // "absolute" in argument 2 seeks to the position; anything else is treated as a
                // relative jump.
                val time = args.getOrNull(1)?.toLongOrNull()
                if (time != null) {
                    val isAbsolute = args.getOrNull(2) == "absolute"
                    if (isAbsolute) {
                        viewModel?.seek(time)
                    } else {
                        // Positive times jump forward. Zero and negative times go to jumpBackward
                        // with the sign flipped; for example, -10 becomes jumpBackward(10), and 0
                        // becomes jumpBackward(0).
                        if (time > 0) {
                            viewModel?.jumpForward(time.toInt())
                        } else {
                            viewModel?.jumpBackward((-time).toInt())
                        }
                    }
                }
            }

            "multiply" -> {
                // Volume multiplication is only logged here, even though multiplyVolume is
                // forwarded further down.
                log.debug("Volume multiplication not supported through Player interface")
            }

            "loadfile" -> {
                val url = args.getOrNull(1)
                if (url != null) {
                    // This path does not update filePath or audioPath, so a later playFile with
                    // the same URL is not skipped.
                    viewModel?.loadVideo(IPlayPlaybackQueryUtil.toPlayerSource(url))
                }
            }
        }
    }

    /**
     * Only these four keys are handled; any other key is ignored.
     */
    fun setPropertyString(key: String, value: String) {
        when (key) {
            "referrer" -> {
                viewModel?.setHttpReferrer(value)
            }
            "user-agent" -> {
                viewModel?.setHttpUserAgent(value)
            }
            "http-header-fields" -> {
                viewModel?.setHttpHeaderFields(value)
            }
            "force-media-title" -> {
                viewModel?.setForcedMediaTitle(value)
            }
        }
    }

    fun setPropertyInt(key: String, value: Int) {
        when (key) {
            "time-pos" -> {
                viewModel?.seek(value.toLong())
            }
            "sid" -> {
                // A value of -1 becomes "no", which turns the track off; any other value is passed
                // as its decimal id, for example 2 becomes "2".
                viewModel?.useSubtitle(if (value != -1) value.toString() else "no")
            }
            "aid" -> {
                viewModel?.useAudio(if (value != -1) value.toString() else "no")
            }
        }
    }

    /**
     * Keys not listed here are ignored, and speed is narrowed to Float for the kernel.
     */
    fun setPropertyDouble(key: String, value: Double) {
        when (key) {
            "secondary-sub-delay" -> {
                viewModel?.setSecondarySubtitleDelay(value)
            }
            "video-zoom" -> {
                viewModel?.setVideoZoom(value)
            }
            "sub-delay" -> {
                viewModel?.setSubtitleDelay(value)
            }
            "sub-speed" -> {
                viewModel?.setSubtitleSpeed(value)
            }
            "audio-delay" -> {
                viewModel?.setAudioDelay(value)
            }
            "speed" -> {
                viewModel?.speed(value.toFloat())
            }
        }
    }

    /**
     * Only "pause" is handled; true pauses and false resumes.
     */
    fun setPropertyBoolean(key: String, value: Boolean) {
        when (key) {
            "pause" -> {
                if (value) viewModel?.pause() else viewModel?.resume()
            }
        }
    }

    /**
     * Title and artist use dedicated kernel calls; every other key is read as a raw property
     * string.
     */
    fun getPropertyString(key: String): String? {
        return when (key) {
            "media-title" -> viewModel?.mediaTitle()
            "metadata/artist" -> viewModel?.mediaArtist()
            else -> viewModel?.property(key)
        }
    }

    /**
     * speed reads 1.0 when the kernel is missing or returns null. The four delay and speed keys
     * are parsed from the property string, so an unparsable value yields null. stream-end,
     * file-size and all unlisted keys are always null.
     */
    fun getPropertyDouble(key: String): Double? {
        return when (key) {
            "duration" -> viewModel?.duration()
            "speed" -> viewModel?.speed() ?: 1.0
            "sub-delay", "audio-delay", "sub-speed", "secondary-sub-delay" -> viewModel?.property(key)?.toDoubleOrNull()
            "stream-end", "file-size" -> null
            else -> null
        }
    }

    /**
     * Every key is read as a raw property and parsed; a missing or non-integer value gives null.
     */
    fun getPropertyInt(key: String): Int? {
        return when (key) {
            else -> viewModel?.property(key)?.toIntOrNull()
        }
    }

    fun getSubtitles(): List<TrackItem>? = viewModel?.subtitles()
    fun getAudios(): List<TrackItem>? = viewModel?.audios()

    fun loadSubtitles(subtitles: List<PlayerSourceModel>) {
        viewModel?.loadSubtitle(subtitles)
    }

    /**
     * Both return a non-null Double built by validPlaybackSeconds from the kernel's nullable
     * value.
     */
    fun getCurrentProgress(): Double = viewModel?.progress().validPlaybackSeconds()
    fun getDuration(): Double = viewModel?.duration().validPlaybackSeconds()

    override fun mediaTitle(): String? = viewModel?.mediaTitle()
    override fun mediaArtist(): String? = viewModel?.mediaArtist()
    override fun subtitles(): List<TrackItem>? = viewModel?.subtitles()
    override fun audios(): List<TrackItem>? = viewModel?.audios()
    /**
     * These id getters fall back to "no" when no kernel exists.
     */
    override fun currentSubtitleId(): String = viewModel?.currentSubtitleId() ?: "no"
    override fun currentAudioId(): String = viewModel?.currentAudioId() ?: "no"
    override fun currentVideoId(): String = viewModel?.currentVideoId() ?: "no"
    /**
     * After switching, the listener is told the track list changed, with a null value. useAudio
     * does the same.
     */
    override fun useSubtitle(id: String) {
        viewModel?.useSubtitle(id)
        mpvEventListener?.onPropertyChange(PlayerPropertyType.TrackList, null)
    }
    override fun useAudio(id: String) {
        viewModel?.useAudio(id)
        mpvEventListener?.onPropertyChange(PlayerPropertyType.TrackList, null)
    }
    override fun isPlaying(): Boolean = viewModel?.isPlaying() ?: false
    override fun progress(): Double? = viewModel?.progress()
    override fun duration(): Double? = viewModel?.duration()
    /**
     * With no kernel this returns an empty list rather than null.
     */
    override fun cachedRanges(): List<PlayerCacheRange> = viewModel?.cachedRanges() ?: emptyList()
    override fun resume() { viewModel?.resume() }
    override fun pause() { viewModel?.pause() }
    override fun play() { viewModel?.play() }
    override fun stop() { viewModel?.stop() }
    override fun setLastWatchPosition(seconds: Long) { viewModel?.setLastWatchPosition(seconds) }
    override fun loadSubtitle(subtitles: List<PlayerSourceModel>) { viewModel?.loadSubtitle(subtitles) }
    override fun setSubtitleDelay(delay: Double) { viewModel?.setSubtitleDelay(delay) }
    override fun addAudioFile(path: String, select: Boolean) { viewModel?.addAudioFile(path, select) }
    override fun removeSubtitleFile(path: String) { viewModel?.removeSubtitleFile(path) }
    override fun property(name: String): String? = viewModel?.property(name)
    override fun keyPress(key: String) { viewModel?.keyPress(key) }
    override fun seek(timeInSeconds: Long) { viewModel?.seek(timeInSeconds) }
    override fun jumpForward(seconds: Int) { viewModel?.jumpForward(seconds) }
    override fun jumpBackward(seconds: Int) { viewModel?.jumpBackward(seconds) }
    /**
     * The kernel is destroyed first, then the surface callback is removed, so later surface events
     * no longer call attach or detach.
     */
    override fun destroy() { viewModel?.destroy(); holder.removeCallback(this) }
    override fun speed(speed: Float) { viewModel?.speed(speed) }
    override fun speedUp(speed: Float) { viewModel?.speedUp(speed) }
    override fun speed(): Double? = viewModel?.speed()
    override fun setVolume(volume: Int) { viewModel?.setVolume(volume) }
    override fun multiplyVolume(factor: Double) { viewModel?.multiplyVolume(factor) }
    override fun setHttpUserAgent(userAgent: String) { viewModel?.setHttpUserAgent(userAgent) }
    override fun setHttpReferrer(referrer: String) { viewModel?.setHttpReferrer(referrer) }
    override fun setHttpHeaderFields(headerFields: String) { viewModel?.setHttpHeaderFields(headerFields) }
    override fun setForcedMediaTitle(title: String) { viewModel?.setForcedMediaTitle(title) }
    override fun addSubtitleFile(path: String, select: Boolean) { viewModel?.addSubtitleFile(path, select) }
    override fun setAudioDelay(delay: Double) { viewModel?.setAudioDelay(delay) }
    override fun setSecondarySubtitleDelay(delay: Double) { viewModel?.setSecondarySubtitleDelay(delay) }
    override fun setSubtitleSpeed(speed: Double) { viewModel?.setSubtitleSpeed(speed) }
    override fun setSubtitleTextColor(color: String) { viewModel?.setSubtitleTextColor(color) }
    override fun setSubtitleBorderColor(color: String) { viewModel?.setSubtitleBorderColor(color) }
    override fun setSubtitleBackgroundColor(color: String) { viewModel?.setSubtitleBackgroundColor(color) }
    override fun setSubtitleBold(enabled: Boolean) { viewModel?.setSubtitleBold(enabled) }
    override fun setSubtitleItalic(enabled: Boolean) { viewModel?.setSubtitleItalic(enabled) }
    override fun setSubtitleJustification(enabled: Boolean, value: String) { viewModel?.setSubtitleJustification(enabled, value) }
    override fun setSubtitleFontSize(size: Int) { viewModel?.setSubtitleFontSize(size) }
    override fun setSubtitleBorderStyle(style: String) { viewModel?.setSubtitleBorderStyle(style) }
    override fun setSubtitleOutlineSize(size: Int) { viewModel?.setSubtitleOutlineSize(size) }
    override fun setSubtitleShadowOffset(offset: Int) { viewModel?.setSubtitleShadowOffset(offset) }
    override fun setSubtitleAssOverride(enabled: Boolean) { viewModel?.setSubtitleAssOverride(enabled) }
    override fun setSubtitleScale(scale: Double) { viewModel?.setSubtitleScale(scale) }
    override fun setAudioPitchCorrection(enabled: Boolean) { viewModel?.setAudioPitchCorrection(enabled) }
    override fun setAudioChannels(channels: String) { viewModel?.setAudioChannels(channels) }
    override fun setReverseStereo(enabled: Boolean) { viewModel?.setReverseStereo(enabled) }
    override fun setVideoAspectFit() { viewModel?.setVideoAspectFit() }
    override fun setVideoAspectCrop() { viewModel?.setVideoAspectCrop() }
    override fun setVideoAspectStretch(displayAspectRatio: Double) { viewModel?.setVideoAspectStretch(displayAspectRatio) }
    override fun setCustomVideoAspect(ratio: Double) { viewModel?.setCustomVideoAspect(ratio) }
    override fun setVideoZoom(zoom: Double) { viewModel?.setVideoZoom(zoom) }
    override fun setHardwareDecoder(decoder: String) { viewModel?.setHardwareDecoder(decoder) }
    /**
     * This reads "auto" when no kernel exists.
     */
    override fun currentHardwareDecoder(): String = viewModel?.currentHardwareDecoder() ?: "auto"
    override fun setDebanding(enabled: Boolean) { viewModel?.setDebanding(enabled) }
    override fun setDebandParameter(parameter: String, value: Int) { viewModel?.setDebandParameter(parameter, value) }
    override fun setVideoFilter(filter: String, value: Int) { viewModel?.setVideoFilter(filter, value) }
    override fun acknowledgeInvocation(property: String) { viewModel?.acknowledgeInvocation(property) }
    fun grabThumbnail(size: Int): ByteArray? = null

    /**
     * Binds one track property name to kernel calls through the outer view's viewModel, which it
     * can read because it is a nested class of that view.
     */
    class TrackDelegate(
        private val name: String,
        private val playerSurfaceView: PlayerSurfaceView
    ) {
        /**
         * Unknown names read "no".
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): String {
            // A null kernel or a null kernel result also reads "no". For example, sid before
            // initialize gives "no".
            return when (name) {
                "sid" -> playerSurfaceView.viewModel?.currentSubtitleId() ?: "no"
                "aid" -> playerSurfaceView.viewModel?.currentAudioId() ?: "no"
                "secondary-sid" -> playerSurfaceView.viewModel?.property("secondary-sid") ?: "no"
                else -> "no"
            }
        }

        /**
         * Only "sid" and "aid" reach the kernel; writes under any other name do nothing.
         */
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            when (name) {
                "sid" -> playerSurfaceView.viewModel?.useSubtitle(value)
                "aid" -> playerSurfaceView.viewModel?.useAudio(value)
            }
        }
    }
}
