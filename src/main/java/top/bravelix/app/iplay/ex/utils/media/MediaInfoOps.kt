/*
 * Reads a media file with the MediaInfo library and turns its raw fields into display strings.
 * getMediaInfo opens the uri as a FileInputStream and hands its channel to MediaInfo. It then lets
 * read pull the general section and every video, audio and text stream, and closes the library
 * handle. generateTextOutput reuses that result to build a plain-text report. Sizes, durations,
 * bit rates and dates come from the small helpers at the end, and each helper gives empty text
 * when its input is zero or unreadable. A failure at any step comes back as a failed Result and is
 * logged rather than thrown.
 */
package top.bravelix.app.iplay.ex.utils.media

import android.content.Context
import android.net.Uri
import android.text.format.DateUtils
import android.text.format.Formatter
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.lib.mediainfo.MediaInfo
import top.bravelix.lib.mediainfo.MediaInfo.Stream

/**
 * A file's container and streams as the MediaInfo library reports them, formatted for display.
 * Every field is display text; an unknown one is "".
 */
object MediaInfoOps {
    private val log by logger()

    /**
     * Each stream list holds one entry per stream the library counted, in index order, and may be
     * empty.
     */
    data class MediaInfoData(
        val general: GeneralInfo,
        val videoStreams: List<VideoStreamInfo>,
        val audioStreams: List<AudioStreamInfo>,
        val textStreams: List<TextStreamInfo>,
    )

    data class GeneralInfo(
        val completeName: String, val format: String, val formatVersion: String, val fileSize: String,
        val duration: String, val overallBitRate: String, val frameRate: String, val title: String,
        val encodedDate: String, val writingApplication: String, val writingLibrary: String,
    )

    /**
     * read fills several of these, such as formatInfo, colorSpace and the HDR values, with empty
     * text for every stream.
     */
    data class VideoStreamInfo(
        val id: String, val format: String, val formatInfo: String, val formatProfile: String, val codecId: String,
        val duration: String, val bitRate: String, val width: String, val height: String, val displayAspectRatio: String,
        val frameRateMode: String, val frameRate: String, val colorSpace: String, val chromaSubsampling: String,
        val bitDepth: String, val bitsPixelFrame: String, val streamSize: String, val encodingLibrary: String,
        val defaultStream: String, val forcedStream: String, val hdrFormat: String, val maxCLL: String, val maxFALL: String,
    )

    data class AudioStreamInfo(
        val id: String, val format: String, val formatInfo: String, val codecId: String, val duration: String,
        val bitRate: String, val channels: String, val channelLayout: String, val samplingRate: String,
        val frameRate: String, val compressionMode: String, val delay: String, val streamSize: String,
        val title: String, val language: String, val defaultStream: String, val forcedStream: String,
    )

    data class TextStreamInfo(
        val id: String, val format: String, val muxingMode: String, val codecId: String, val codecIdInfo: String,
        val duration: String, val bitRate: String, val frameRate: String, val countOfElements: String,
        val streamSize: String, val title: String, val language: String, val defaultStream: String, val forcedStream: String,
    )

    /**
     * Runs on the IO dispatcher because both opening the uri and parsing it block.
     */
    suspend fun getMediaInfo(context: Context, uri: Uri, displayName: String): Result<MediaInfoData> = withContext(Dispatchers.IO) {
        // Any exception inside, including a uri whose stream is not a FileInputStream, becomes
        // Result.failure.
        runCatching {
            val info = MediaInfo()
            // Files and providers' files both come as file streams, whose channel seeks.
            val input = context.contentResolver.openInputStream(uri) as? FileInputStream ?: throw IOException("Cannot open $displayName")
            // use closes the stream as soon as open returns, before read queries any field. A
            // false result from open becomes an IOException carrying the display name.
            input.use { if (!info.open(it.channel, displayName)) throw IOException("Cannot read $displayName") }
            // finally releases the MediaInfo handle even when read throws.
            try { read(context, info) } finally { info.close() }
        }.onFailure { log.warn("No media info for {}: {}", displayName, it.message) }
    }

    /**
     * The same fields as plain text, one "Label : value" line each, a section per stream.
     */
    suspend fun generateTextOutput(context: Context, uri: Uri, displayName: String): Result<String> =
        getMediaInfo(context, uri, displayName).map { data ->
            buildString {
                // Every section after the first is preceded by a blank line. Rows with empty
                // values are dropped, so a section can be just its title. Labels are padded to 32
                // characters so the colons line up.
                fun section(title: String, rows: List<Pair<String, String>>) {
                    if (isNotEmpty()) append('\n')
                    append(title).append('\n')
                    rows.filter { it.second.isNotEmpty() }.forEach { (label, value) -> append(label.padEnd(32)).append(": ").append(value).append('\n') }
                }
                data.general.run {
                    section("General", listOf("Complete name" to completeName, "Format" to format, "Format version" to formatVersion,
                        "File size" to fileSize, "Duration" to duration, "Overall bit rate" to overallBitRate, "Frame rate" to frameRate,
                        "Title" to title, "Encoded date" to encodedDate, "Writing application" to writingApplication, "Writing library" to writingLibrary))
                }
                // Only part of each stream's fields is printed; the remaining fields stay
                // available in MediaInfoData.
                data.videoStreams.forEachIndexed { i, v ->
                    section(numbered("Video", i, data.videoStreams.size), listOf("ID" to v.id, "Format" to v.format, "Format/Info" to v.formatInfo,
                        "Codec ID" to v.codecId, "Duration" to v.duration, "Bit rate" to v.bitRate, "Width" to v.width, "Height" to v.height,
                        "Display aspect ratio" to v.displayAspectRatio, "Frame rate" to v.frameRate, "Bit depth" to v.bitDepth,
                        "Bits/(Pixel*Frame)" to v.bitsPixelFrame, "Stream size" to v.streamSize))
                }
                data.audioStreams.forEachIndexed { i, a ->
                    section(numbered("Audio", i, data.audioStreams.size), listOf("ID" to a.id, "Format" to a.format, "Format/Info" to a.formatInfo,
                        "Codec ID" to a.codecId, "Duration" to a.duration, "Bit rate" to a.bitRate, "Channel(s)" to a.channels,
                        "Sampling rate" to a.samplingRate, "Stream size" to a.streamSize, "Language" to a.language))
                }
                data.textStreams.forEachIndexed { i, t ->
                    section(numbered("Text", i, data.textStreams.size), listOf("ID" to t.id, "Format" to t.format, "Codec ID" to t.codecId,
                        "Duration" to t.duration, "Count of elements" to t.countOfElements, "Stream size" to t.streamSize, "Language" to t.language))
                }
            }
        }

    /**
     * With one stream the title is plain "Video"; with three streams they read "Video #1" to
     * "Video #3".
     */
    private fun numbered(name: String, index: Int, count: Int) = if (count > 1) "$name #${index + 1}" else name

    /**
     * Queries MediaInfo by stream kind, index and field name. A missing or unparsable number falls
     * back to 0, which the helpers then show as empty text.
     */
    private fun read(context: Context, info: MediaInfo): MediaInfoData {
        fun g(p: String) = info.get(Stream.General, 0, p)
        val fileSize = g("FileSize").toLongOrNull() ?: 0L
        val durationMs = g("Duration").toLongOrNull() ?: 0L
        // Format falls back to the upper-cased file extension when the library gives none.
        // formatVersion holds the CodecID field.
        val general = GeneralInfo(
            completeName = g("CompleteName"),
            format = g("Format").ifEmpty { g("FileExtension").uppercase() },
            formatVersion = g("CodecID"),
            fileSize = Formatter.formatFileSize(context, fileSize),
            duration = duration(durationMs),
            overallBitRate = bitRate(fileSize, durationMs),
            frameRate = "", title = g("Title"), encodedDate = date(g("Encoded_Date")),
            writingApplication = "", writingLibrary = "",
        )
        val videos = (0 until info.count(Stream.Video)).map { i ->
            fun v(p: String) = info.get(Stream.Video, i, p)
            val ms = v("Duration").toLongOrNull() ?: 0L
            val size = v("StreamSize").toLongOrNull() ?: 0L
            val width = v("Width").toIntOrNull() ?: 0
            val height = v("Height").toIntOrNull() ?: 0
            // Frame rate is frames over seconds, so 2400 frames in 100000 ms gives 2400 * 1000.0 /
            // 100000 = 24.0, printed as 24.000 FPS. If either value is zero, fps stays 0 and the
            // field is empty.
            val fps = (v("FrameCount").toLongOrNull() ?: 0L).let { if (it > 0 && ms > 0) it * 1000.0 / ms else 0.0 }
            // Bits per pixel per frame is the bit rate in bits per second (size * 8000 / ms)
            // divided by width * height * fps. For example, 100,000,000 bytes over 100000 ms is
            // 8,000,000 b/s, which at 1920x1080 and 24 fps gives about 0.161. Aspect ratio is
            // width over height to three places, so 1920x1080 gives 1.778.
            VideoStreamInfo(
                id = v("ID"), format = format(v("CodecID")), formatInfo = "", formatProfile = "", codecId = v("CodecID"),
                duration = duration(ms), bitRate = bitRate(size, ms),
                width = if (width > 0) "$width pixels" else "", height = if (height > 0) "$height pixels" else "",
                displayAspectRatio = if (width > 0 && height > 0) String.format(Locale.US, "%.3f", width.toDouble() / height) else "",
                frameRateMode = "", frameRate = if (fps > 0) String.format(Locale.US, "%.3f FPS", fps) else "",
                colorSpace = "", chromaSubsampling = "", bitDepth = "",
                bitsPixelFrame = if (fps > 0 && width > 0 && height > 0 && ms > 0) String.format(Locale.US, "%.3f", size * 8000.0 / ms / (width * height * fps)) else "",
                streamSize = if (size > 0) Formatter.formatFileSize(context, size) else "", encodingLibrary = "",
                defaultStream = "", forcedStream = "", hdrFormat = "", maxCLL = "", maxFALL = "",
            )
        }
        val audios = (0 until info.count(Stream.Audio)).map { i ->
            fun a(p: String) = info.get(Stream.Audio, i, p)
            val ms = a("Duration").toLongOrNull() ?: 0L
            val size = a("StreamSize").toLongOrNull() ?: 0L
            // A language of "und" shows as empty text. Channels and SamplingRate get their unit
            // only when the library returned something, so an absent value stays empty instead of
            // reading " Hz".
            AudioStreamInfo(
                id = a("ID"), format = format(a("CodecID")), formatInfo = "", codecId = a("CodecID"), duration = duration(ms),
                bitRate = bitRate(size, ms), channels = a("Channels").takeIf { it.isNotEmpty() }?.let { "$it channels" }.orEmpty(),
                channelLayout = "", samplingRate = a("SamplingRate").takeIf { it.isNotEmpty() }?.let { "$it Hz" }.orEmpty(),
                frameRate = "", compressionMode = "", delay = "", streamSize = if (size > 0) Formatter.formatFileSize(context, size) else "",
                title = "", language = a("Language").takeUnless { it == "und" }.orEmpty(), defaultStream = "", forcedStream = "",
            )
        }
        val texts = (0 until info.count(Stream.Text)).map { i ->
            fun t(p: String) = info.get(Stream.Text, i, p)
            val size = t("StreamSize").toLongOrNull() ?: 0L
            // The FrameCount field is passed through as the count of elements, exactly as the
            // library gives it.
            TextStreamInfo(
                id = t("ID"), format = format(t("CodecID")), muxingMode = "", codecId = t("CodecID"), codecIdInfo = "",
                duration = duration(t("Duration").toLongOrNull() ?: 0L), bitRate = "", frameRate = "", countOfElements = t("FrameCount"),
                streamSize = if (size > 0) Formatter.formatFileSize(context, size) else "", title = "",
                language = t("Language").takeUnless { it == "und" }.orEmpty(), defaultStream = "", forcedStream = "",
            )
        }
        return MediaInfoData(general, videos, audios, texts)
    }

    /**
     * Maps common MP4 sample-entry codec ids to display names. Any other id, including empty text,
     * is shown as it is.
     */
    private fun format(codecId: String) = when (codecId) {
        "avc1", "avc3" -> "AVC"
        "hvc1", "hev1" -> "HEVC"
        "av01" -> "AV1"
        "vp09" -> "VP9"
        "mp4v" -> "MPEG-4 Visual"
        "mp4a" -> "AAC"
        "ac-3" -> "AC-3"
        "ec-3" -> "E-AC-3"
        "Opus" -> "Opus"
        "fLaC" -> "FLAC"
        "tx3g" -> "Timed Text"
        "wvtt" -> "WebVTT"
        else -> codecId
    }

    /**
     * Only whole seconds are kept, so 125999 ms becomes 125 s, which formatElapsedTime shows as
     * minutes and seconds (2 and 5).
     */
    private fun duration(ms: Long) = if (ms > 0) DateUtils.formatElapsedTime(ms / 1000) else ""

    /**
     * bytes * 8 / ms is bits per millisecond, which equals kilobits per second. For example,
     * 12,500,000 bytes over 100000 ms gives 1000 kb/s. Integer division drops any fraction.
     */
    private fun bitRate(bytes: Long, ms: Long) = if (bytes > 0 && ms > 0) "${bytes * 8 / ms} kb/s" else ""

    /** seconds is since the Unix epoch. */
    private fun date(seconds: String) = seconds.toLongOrNull()?.takeIf { it > 0 }?.let {
        // The time is scaled by 1000 into Date's milliseconds and always printed in UTC, whatever
        // the device zone. Zero, negative or non-numeric text gives empty text.
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it * 1000))
    }.orEmpty()
}
