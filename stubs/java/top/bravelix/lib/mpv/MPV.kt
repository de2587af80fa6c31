// Stand-in for the libmpv wrapper (top.bravelix.lib.mpv), native code no registry serves. It takes
// mpv commands, options and properties and plays through the platform MediaPlayer, reporting the
// properties mpv would (pause, time-pos, duration, eof-reached, track-list).
package top.bravelix.lib.mpv

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.view.Surface

class MPV(private val context: Context) {
    fun interface Observer {
        fun onProperty(name: String, value: Any?)
    }

    private val options = linkedMapOf<String, String>()
    private var media: MediaPlayer? = null
    private var observer: Observer? = null
    private var surface: Surface? = null
    private var prepared = false
    private var startAt = 0.0
    var path: String? = null
        private set

    fun setObserver(observer: Observer?) { this.observer = observer }

    fun setOption(name: String, value: String) {
        options[name] = value
        when (name) {
            "pause" -> if (value == "yes") pause() else resume()
            "speed" -> value.toFloatOrNull()?.let(::setSpeed)
            "time-pos" -> value.toDoubleOrNull()?.let(::seek)
            "start" -> startAt = value.toDoubleOrNull() ?: 0.0
        }
    }

    fun getOption(name: String): String? = options[name]

    fun attachSurface(surface: Surface) {
        this.surface = surface
        media?.setSurface(surface)
    }

    fun detachSurface() {
        surface = null
        media?.setSurface(null)
    }

    /** mpv's "loadfile <url>", "stop", "seek <s> [absolute|relative]" and "sub-add <url>". */
    fun command(vararg args: String) {
        when (args.firstOrNull()) {
            "loadfile" -> args.getOrNull(1)?.let(::load)
            "stop" -> release()
            "seek" -> {
                val amount = args.getOrNull(1)?.toDoubleOrNull() ?: return
                seek(if (args.getOrNull(2) == "absolute") amount else timePos() + amount)
            }
            "sub-add" -> args.getOrNull(1)?.let { options["sub-file"] = it }
        }
    }

    private fun load(url: String) {
        release()
        path = url
        // mpv's "http-header-fields" is a comma-joined "Name: value" list.
        val headers = options["http-header-fields"].orEmpty().split(',')
            .mapNotNull { field -> field.split(':', limit = 2).takeIf { it.size == 2 } }
            .associate { (name, value) -> name.trim() to value.trim() }
            .toMutableMap()
        options["user-agent"]?.let { headers["User-Agent"] = it }
        options["referrer"]?.let { headers["Referer"] = it }
        val player = MediaPlayer()
        media = player
        player.setOnPreparedListener {
            prepared = true
            notify("duration", duration())
            if (startAt > 0) seek(startAt)
            if (options["pause"] != "yes") it.start()
            notify("track-list", null)
            notify("pause", !it.isPlaying)
        }
        player.setOnCompletionListener { notify("eof-reached", true) }
        surface?.let(player::setSurface)
        // Like mpv's loadfile, an address that can't be opened ends the file instead of throwing.
        try {
            player.setDataSource(context, Uri.parse(url), headers)
            player.prepareAsync()
        } catch (e: Exception) {
            release()
            notify("eof-reached", true)
        }
    }

    fun pause() {
        media?.takeIf { prepared && it.isPlaying }?.let { it.pause(); notify("pause", true) }
    }

    fun resume() {
        media?.takeIf { prepared && !it.isPlaying }?.let { it.start(); notify("pause", false) }
    }

    fun seek(seconds: Double) {
        media?.takeIf { prepared }?.let {
            it.seekTo((seconds * 1000).toInt().coerceAtLeast(0))
            notify("time-pos", timePos())
        }
    }

    private fun setSpeed(speed: Float) {
        media?.takeIf { prepared }?.let { it.playbackParams = PlaybackParams().setSpeed(speed) }
    }

    fun setVolume(percent: Int) {
        val level = (percent / 100f).coerceIn(0f, 1f)
        media?.setVolume(level, level)
    }

    fun isPlaying(): Boolean = prepared && media?.isPlaying == true
    fun timePos(): Double = if (prepared) (media?.currentPosition ?: 0) / 1000.0 else 0.0
    fun duration(): Double = if (prepared) (media?.duration ?: 0).coerceAtLeast(0) / 1000.0 else 0.0
    fun speed(): Double = options["speed"]?.toDoubleOrNull() ?: 1.0

    fun tracks(type: String): List<TrackItem> {
        val player = media?.takeIf { prepared } ?: return emptyList()
        val kind = when (type) {
            "audio" -> MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO
            "video" -> MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO
            else -> MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
        }
        return player.trackInfo.withIndex().filter { it.value.trackType == kind }.map { (index, info) ->
            TrackItem(index.toString(), type, lang = info.language,
                selected = player.getSelectedTrack(kind) == index)
        }
    }

    fun selectTrack(id: String) {
        id.toIntOrNull()?.let { index -> media?.takeIf { prepared }?.selectTrack(index) }
        notify("track-list", null)
    }

    private fun notify(name: String, value: Any?) {
        observer?.onProperty(name, value)
    }

    private fun release() {
        prepared = false
        media?.release()
        media = null
    }

    fun destroy() {
        release()
        observer = null
    }
}
