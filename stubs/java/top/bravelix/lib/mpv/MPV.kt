// Stand-in for the libmpv wrapper (top.bravelix.lib.mpv), native code no registry serves; it renders
// no picture. It takes mpv commands, options and properties, opens the file itself (HTTP with the
// given headers, or a local file), reads the duration, the tracks and the picture size from an MP4
// header (moov/mvhd, trak/tkhd+mdia/hdlr+mdhd; other containers report no duration), and runs the
// position on a clock that honours pause (also "pause=yes" before a load), seek and speed. It reports
// the properties mpv would (pause, time-pos each second, duration, eof-reached, track-list) on the
// main thread. It loads the subtitle files beside a local video as "sub-auto" says. With "config=yes"
// it takes the options of mpv.conf and the key bindings of input.conf in "config-dir".
package top.bravelix.lib.mpv

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

class MPV(private val context: Context) {
    fun interface Observer {
        fun onProperty(name: String, value: Any?)
    }

    private val options = linkedMapOf<String, String>()
    private val handler = Handler(Looper.getMainLooper())
    private var observer: Observer? = null
    private var surface: Surface? = null
    private val trackList = mutableListOf<TrackItem>()
    private var loaded = false
    private var loadToken = 0
    private var length = 0.0
    private var frame = 1 / 30.0
    private var size: Pair<Int, Int>? = null
    private var playing = false
    private var basePos = 0.0
    private var clockStart = 0L
    var path: String? = null
        private set

    private val tick = object : Runnable {
        override fun run() {
            if (!loaded) return
            val pos = timePos()
            notify("time-pos", pos)
            if (playing && length > 0 && pos >= length) {
                // keep-open: the player stays on the last frame, paused.
                basePos = length
                playing = false
                notify("eof-reached", true)
                notify("pause", true)
            }
            handler.postDelayed(this, 1000)
        }
    }

    fun setObserver(observer: Observer?) { this.observer = observer }

    fun setOption(name: String, value: String) {
        when (name) {
            "pause" -> if (value == "yes") pause() else resume()
            "speed" -> value.toDoubleOrNull()?.let { rebase(); options[name] = value }
            "time-pos" -> value.toDoubleOrNull()?.let(::seek)
            "sid" -> select("sub", value)
            "aid" -> select("audio", value)
            "vid" -> select("video", value)
            // mpv.conf is read once, when the config is first turned on.
            "config" -> if (options.put(name, value) != "yes" && value == "yes") config("mpv.conf", Regex("=")).forEach { (k, v) -> setOption(k, v) }
            else -> options[name] = value
        }
    }

    /** An option as set, or one of the properties the engine keeps itself. */
    fun getOption(name: String): String? = when (name) {
        "sid" -> selected("sub")
        "aid" -> selected("audio")
        "vid" -> selected("video")
        "duration" -> length.toString()
        "time-pos" -> timePos().toString()
        "speed" -> speed().toString()
        "pause" -> if (loaded && !playing) "yes" else options["pause"]
        "width" -> size?.first?.toString()
        "height" -> size?.second?.toString()
        else -> options[name]
    }

    /** A config file's lines split once at [separator] ("name=value", input.conf's "KEY command args"; a bare flag is "yes"), comments left out. */
    private fun config(name: String, separator: Regex): List<Pair<String, String>> {
        val file = File(options["config-dir"] ?: return emptyList(), name)
        if (options["config"] != "yes" || !file.isFile) return emptyList()
        return file.readLines().map { it.substringBefore('#').trim() }.filter(String::isNotEmpty)
            .map { line -> line.split(separator, limit = 2).let { it[0].trim() to (it.getOrNull(1)?.trim() ?: "yes") } }
    }

    fun attachSurface(surface: Surface) { this.surface = surface }

    fun detachSurface() { surface = null }

    /** mpv's "loadfile", "stop", "keypress <key>", "seek <s> [absolute|relative]", "sub-add"/"audio-add <url> [flags [title [lang]]]", "sub-remove"/"audio-remove <id>". */
    fun command(vararg args: String) {
        when (args.firstOrNull()) {
            "loadfile" -> args.getOrNull(1)?.let(::load)
            "stop" -> release()
            "seek" -> {
                val amount = args.getOrNull(1)?.toDoubleOrNull() ?: return
                seek(if (args.getOrNull(2) == "absolute") amount else timePos() + amount)
            }
            "keypress" -> {
                // A key that input.conf binds runs its command.
                val bound = config("input.conf", Regex("\\s+")).lastOrNull { it.first == args.getOrNull(1) }?.second
                if (bound != null) return command(*bound.split(Regex("\\s+")).toTypedArray())
                keypress(args.getOrNull(1))
            }
            "sub-add" -> addTrack("sub", args)
            "audio-add" -> addTrack("audio", args)
            "sub-remove", "audio-remove" -> {
                val type = if (args[0] == "sub-remove") "sub" else "audio"
                trackList.removeAll { it.type == type && it.id == args.getOrNull(1) }
                notify("track-list", null)
            }
        }
    }

    // A few of mpv's default input bindings.
    private fun keypress(key: String?) {
        when (key) {
            "SPACE", "p", "PLAYPAUSE" -> if (playing) pause() else resume()
            "PLAY" -> resume()
            "PAUSE" -> pause()
            "LEFT" -> seek(timePos() - 5)
            "RIGHT" -> seek(timePos() + 5)
            "UP" -> seek(timePos() + 60)
            "DOWN" -> seek(timePos() - 60)
            // frame-step / frame-back-step: one video frame (from the header), then paused.
            "." -> { pause(); seek(timePos() + frame) }
            "," -> { pause(); seek(timePos() - frame) }
            "[" -> setOption("speed", (speed() / 1.1).toString())
            "]" -> setOption("speed", (speed() * 1.1).toString())
        }
    }

    private fun addTrack(type: String, args: Array<out String>) {
        val url = args.getOrNull(1) ?: return
        // mpv selects an added track unless told "auto" or "cached".
        val select = args.getOrNull(2).let { it == null || it == "select" }
        if (select) deselect(type)
        val id = ((trackList.filter { it.type == type }.maxOfOrNull { it.id.toInt() } ?: 0) + 1).toString()
        val title = args.getOrNull(3) ?: Uri.parse(url).lastPathSegment
        trackList += TrackItem(id, type, title, args.getOrNull(4), select, external = url)
        notify("track-list", null)
    }

    private fun load(url: String) {
        release()
        path = url
        val token = ++loadToken
        // mpv's "http-header-fields" is a comma-joined "Name: value" list.
        val headers = options["http-header-fields"].orEmpty().split(',')
            .mapNotNull { field -> field.split(':', limit = 2).takeIf { it.size == 2 } }
            .associate { (name, value) -> name.trim() to value.trim() }
            .toMutableMap()
        options["user-agent"]?.let { headers["User-Agent"] = it }
        options["referrer"]?.let { headers["Referer"] = it }
        Thread {
            val header = runCatching { Mp4Header.read(open(url, headers)) }
            handler.post {
                if (token != loadToken) return@post
                val info = header.getOrElse {
                    // Like mpv's loadfile, an address that can't be opened ends the file.
                    notify("eof-reached", true)
                    return@post
                }
                length = info.duration
                info.frameDuration?.let { frame = it }
                size = info.size
                // Tracks added while the file opened follow the file's own, which are numbered first.
                val added = trackList.toList()
                trackList.clear()
                info.tracks.groupBy { it.first }.forEach { (type, tracks) ->
                    val chosen = added.any { it.type == type && it.selected }
                    tracks.forEachIndexed { index, (_, lang) ->
                        trackList += TrackItem((index + 1).toString(), type, lang = lang, selected = index == 0 && type != "sub" && !chosen)
                    }
                }
                autoSubtitles(url).forEach { trackList += TrackItem((trackList.count { it.type == "sub" } + 1).toString(), "sub", it.name, external = it.path) }
                added.forEach { track ->
                    trackList += track.copy(id = (trackList.count { it.type == track.type } + 1).toString())
                }
                loaded = true
                basePos = (options["start"]?.toDoubleOrNull() ?: 0.0).coerceIn(0.0, length.takeIf { it > 0 } ?: Double.MAX_VALUE)
                clockStart = SystemClock.uptimeMillis()
                playing = options["pause"] != "yes"
                notify("duration", length)
                notify("track-list", null)
                notify("pause", !playing)
                handler.post(tick)
            }
        }.start()
    }

    /** sub-auto: the subtitle files beside a local video; "exact" those of its name, "fuzzy" those holding it, "all" any. */
    private fun autoSubtitles(url: String): List<File> {
        val uri = Uri.parse(url)
        val video = if (uri.scheme == "file") File(uri.path!!) else if (uri.scheme == null) File(url) else return emptyList()
        val mode = options["sub-auto"] ?: "exact"
        return video.parentFile?.listFiles { f ->
            f.extension.lowercase() in setOf("srt", "ass", "ssa", "vtt", "sub") && when (mode) {
                "exact" -> f.nameWithoutExtension == video.nameWithoutExtension
                "fuzzy" -> video.nameWithoutExtension in f.nameWithoutExtension
                "all" -> true
                else -> false
            }
        }?.sortedBy { it.name }.orEmpty()
    }

    private fun open(url: String, headers: Map<String, String>): Mp4Header.Source {
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") {
            return object : Mp4Header.Source {
                override fun read(offset: Long, count: Int): ByteArray {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                    connection.setRequestProperty("Range", "bytes=$offset-${offset + count - 1}")
                    try {
                        if (connection.responseCode !in 200..299) error("HTTP ${connection.responseCode} for $url")
                        connection.inputStream.use { input ->
                            // A server that ignores Range sends the whole file from the start.
                            if (connection.responseCode == 200) input.skipNBytes(offset)
                            return input.readNBytes(count)
                        }
                    } finally {
                        connection.disconnect()
                    }
                }
            }
        }
        val file = if (uri.scheme == "file") File(uri.path!!) else File(url)
        if (uri.scheme == "content") {
            val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            return object : Mp4Header.Source {
                override fun read(offset: Long, count: Int): ByteArray =
                    bytes.copyOfRange(offset.toInt().coerceAtMost(bytes.size), (offset + count).toInt().coerceAtMost(bytes.size))
            }
        }
        if (!file.isFile) error("No such file: $url")
        return object : Mp4Header.Source {
            override fun read(offset: Long, count: Int): ByteArray = RandomAccessFile(file, "r").use { raf ->
                if (offset >= raf.length()) return ByteArray(0)
                raf.seek(offset)
                ByteArray(minOf(count.toLong(), raf.length() - offset).toInt()).also { raf.readFully(it) }
            }
        }
    }

    private fun rebase() {
        basePos = timePos()
        clockStart = SystemClock.uptimeMillis()
    }

    // Like mpv's "pause" property, the state holds across loading: a file opened while paused starts paused.
    fun pause() {
        options["pause"] = "yes"
        if (loaded && playing) { rebase(); playing = false; notify("pause", true) }
    }

    fun resume() {
        options["pause"] = "no"
        if (loaded && !playing) { rebase(); playing = true; notify("pause", false) }
    }

    fun seek(seconds: Double) {
        if (!loaded) return
        basePos = seconds.coerceIn(0.0, length.takeIf { it > 0 } ?: Double.MAX_VALUE)
        clockStart = SystemClock.uptimeMillis()
        notify("time-pos", timePos())
    }

    fun setVolume(percent: Int) { options["volume"] = percent.toString() }

    fun isPlaying(): Boolean = if (loaded) playing else path != null && options["pause"] != "yes"
    fun timePos(): Double {
        if (!loaded) return 0.0
        val pos = basePos + if (playing) (SystemClock.uptimeMillis() - clockStart) / 1000.0 * speed() else 0.0
        return if (length > 0) pos.coerceAtMost(length) else pos
    }
    fun duration(): Double = if (loaded) length else 0.0
    fun speed(): Double = options["speed"]?.toDoubleOrNull() ?: 1.0

    fun tracks(type: String): List<TrackItem> = trackList.filter { it.type == type }

    private fun selected(type: String) = trackList.firstOrNull { it.type == type && it.selected }?.id ?: "no"

    private fun deselect(type: String) {
        trackList.replaceAll { if (it.type == type) it.copy(selected = false) else it }
    }

    private fun select(type: String, id: String) {
        deselect(type)
        trackList.replaceAll { if (it.type == type && it.id == id) it.copy(selected = true) else it }
        notify("track-list", null)
    }

    private fun notify(name: String, value: Any?) {
        observer?.onProperty(name, value)
    }

    private fun release() {
        loadToken++
        loaded = false
        playing = false
        length = 0.0
        size = null
        basePos = 0.0
        trackList.clear()
        handler.removeCallbacks(tick)
    }

    fun destroy() {
        release()
        observer = null
    }
}

/** The parts of an MP4 (ISO BMFF) header the engine reports: duration and the tracks' kinds and languages. */
internal object Mp4Header {
    interface Source {
        fun read(offset: Long, count: Int): ByteArray
    }

    class Info(val duration: Double, val tracks: List<Pair<String, String?>>, val frameDuration: Double?, val size: Pair<Int, Int>?)

    fun read(source: Source): Info {
        var offset = 0L
        while (true) {
            val head = source.read(offset, 16)
            if (head.size < 8) error("No moov box")
            var size = u32(head, 0)
            val type = String(head, 4, 4, Charsets.ISO_8859_1)
            var headerSize = 8
            if (size == 1L) { size = u64(head, 8); headerSize = 16 }
            if (type == "moov") return moov(source.read(offset + headerSize, (size - headerSize).toInt()))
            if (size < headerSize) error("No moov box")
            offset += size
        }
    }

    private fun moov(body: ByteArray): Info {
        var duration = 0.0
        var frame: Double? = null
        var size: Pair<Int, Int>? = null
        val tracks = mutableListOf<Pair<String, String?>>()
        boxes(body, 0, body.size) { type, start, end ->
            when (type) {
                "mvhd" -> {
                    val v1 = body[start].toInt() == 1
                    val scale = u32(body, start + if (v1) 20 else 12)
                    val units = if (v1) u64(body, start + 24) else u32(body, start + 16)
                    if (scale > 0) duration = units.toDouble() / scale
                }
                "trak" -> {
                    var picture: Pair<Int, Int>? = null
                    boxes(body, start, end) { t, s, e ->
                        // tkhd ends with the picture's width and height, 16.16 fixed point.
                        if (t == "tkhd") picture = (u32(body, e - 8) shr 16).toInt() to (u32(body, e - 4) shr 16).toInt()
                        if (t != "mdia") return@boxes
                        val (track, frameDuration) = mdia(body, s, e)
                        tracks += track
                        if (track.first == "video" && frame == null) frame = frameDuration
                        if (track.first == "video" && size == null) size = picture
                    }
                }
            }
        }
        return Info(duration, tracks.filter { it.first.isNotEmpty() }, frame, size)
    }

    /** The track's kind and language, and the duration of its first sample (a frame, for video). */
    private fun mdia(body: ByteArray, start: Int, end: Int): Pair<Pair<String, String?>, Double?> {
        var kind = ""
        var lang: String? = null
        var scale = 0L
        var delta = 0L
        boxes(body, start, end) { type, s, e ->
            when (type) {
                "hdlr" -> kind = when (String(body, s + 8, 4, Charsets.ISO_8859_1)) {
                    "vide" -> "video"
                    "soun" -> "audio"
                    "sbtl", "text", "subt" -> "sub"
                    else -> ""
                }
                "minf" -> boxes(body, s, e) { t, s2, e2 ->
                    if (t == "stbl") boxes(body, s2, e2) { t3, s3, _ -> if (t3 == "stts" && u32(body, s3 + 4) > 0) delta = u32(body, s3 + 12) }
                }
                "mdhd" -> {
                    scale = u32(body, s + if (body[s].toInt() == 1) 20 else 12)
                    val packed = u16(body, s + if (body[s].toInt() == 1) 32 else 20)
                    lang = String(charArrayOf(
                        ((packed shr 10 and 31) + 0x60).toChar(),
                        ((packed shr 5 and 31) + 0x60).toChar(),
                        ((packed and 31) + 0x60).toChar(),
                    )).takeIf { it != "und" && it.all(Char::isLetter) }
                }
            }
        }
        return (kind to lang) to (if (scale > 0 && delta > 0) delta.toDouble() / scale else null)
    }

    private fun boxes(body: ByteArray, start: Int, end: Int, each: (String, Int, Int) -> Unit) {
        var at = start
        while (at + 8 <= end) {
            val size = u32(body, at).toInt()
            if (size < 8 || at + size > end) return
            each(String(body, at + 4, 4, Charsets.ISO_8859_1), at + 8, at + size)
            at += size
        }
    }

    private fun u16(b: ByteArray, at: Int) = (b[at].toInt() and 0xff shl 8) or (b[at + 1].toInt() and 0xff)
    private fun u32(b: ByteArray, at: Int) = (u16(b, at).toLong() shl 16) or u16(b, at + 2).toLong()
    private fun u64(b: ByteArray, at: Int) = (u32(b, at) shl 32) or u32(b, at + 4)
}
