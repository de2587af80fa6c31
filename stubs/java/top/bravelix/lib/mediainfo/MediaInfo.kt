/*
 * Stand-in for the native MediaInfo library (libmediainfo, JNI, served by no registry). It reads what
 * it can from the file itself: the boxes of ISO base media files (MP4, MOV, M4V, 3GP): brand, duration,
 * creation date, and per track its id, handler, codec, size, sample count, language, picture size,
 * channels and sampling rate. Other containers report only their name, size and extension.
 */
package top.bravelix.lib.mediainfo

import java.nio.ByteBuffer
import java.nio.channels.FileChannel

class MediaInfo {
    enum class Stream { General, Video, Audio, Text }

    private val streams = mutableMapOf<Stream, MutableList<MutableMap<String, String>>>()

    /** Returns false when the file can't be read. */
    fun open(channel: FileChannel, fileName: String): Boolean {
        streams.clear()
        val general = mutableMapOf("CompleteName" to fileName, "FileSize" to channel.size().toString(),
            "FileExtension" to fileName.substringAfterLast('.', "").lowercase())
        streams[Stream.General] = mutableListOf(general)
        return runCatching { readBoxes(channel, 0, channel.size(), general, null) }.isSuccess
    }

    fun count(kind: Stream): Int = streams[kind]?.size ?: 0

    /** The value of parameter for the index-th stream of kind, or "" when unknown. */
    fun get(kind: Stream, index: Int, parameter: String): String = streams[kind]?.getOrNull(index)?.get(parameter).orEmpty()

    fun close() = streams.clear()

    private fun read(channel: FileChannel, position: Long, size: Int): ByteBuffer {
        val buffer = ByteBuffer.allocate(size)
        while (buffer.hasRemaining() && channel.read(buffer, position + buffer.position()) > 0) Unit
        return buffer.flip() as ByteBuffer
    }

    private fun readBoxes(channel: FileChannel, start: Long, end: Long, general: MutableMap<String, String>, track: MutableMap<String, String>?) {
        var position = start
        while (position + 8 <= end) {
            val header = read(channel, position, 16)
            if (header.remaining() < 8) return
            var size = header.int.toLong() and 0xffffffffL
            val type = String(ByteArray(4).also { header.get(it) }, Charsets.ISO_8859_1)
            var headerSize = 8
            if (size == 1L) { size = header.long; headerSize = 16 } else if (size == 0L) size = end - position
            if (size < headerSize) return
            val body = position + headerSize
            val bodySize = (size - headerSize).coerceAtMost(1 shl 20).toInt()
            when (type) {
                "moov", "mdia", "minf", "stbl" -> readBoxes(channel, body, position + size, general, track)
                "trak" -> {
                    val newTrack = mutableMapOf<String, String>()
                    readBoxes(channel, body, position + size, general, newTrack)
                    val kind = when (newTrack.remove("Handler")) { "vide" -> Stream.Video; "soun" -> Stream.Audio; "text", "sbtl", "subt" -> Stream.Text; else -> null }
                    if (kind != null) streams.getOrPut(kind) { mutableListOf() } += newTrack
                }
                "ftyp" -> read(channel, body, 4).let { general["Format"] = "MPEG-4"; general["CodecID"] = String(it.array(), Charsets.ISO_8859_1).trim() }
                "mdat" -> general["StreamSize_mdat"] = (size - headerSize).toString()
                "mvhd" -> read(channel, body, bodySize).let { b ->
                    val (created, timescale, duration) = times(b)
                    if (timescale > 0) general["Duration"] = (duration * 1000 / timescale).toString()
                    // This is seconds since 1970 as a number, where MediaInfo reports Encoded_Date
                    // as UTC date and time text; for example, an mvhd time of 2082844900 gives
                    // 100.
                    if (created > 0) general["Encoded_Date"] = (created - MAC_EPOCH_OFFSET).toString()
                }
                "tkhd" -> if (track != null) read(channel, body, bodySize).let { b ->
                    val version = b.get().toInt(); b.position(4)
                    b.position(b.position() + if (version == 1) 16 else 8)
                    track["ID"] = b.int.toString()
                    b.position(b.position() + 4 + (if (version == 1) 8 else 4) + 8 + 8 + 36)
                    // An audio track's header carries a width and height of 0, so get(Audio, 0,
                    // "Width") gives "0" here, where MediaInfo has no Width for audio and gives an
                    // empty string.
                    track["Width"] = (b.int ushr 16).toString()
                    track["Height"] = (b.int ushr 16).toString()
                }
                "mdhd" -> if (track != null) read(channel, body, bodySize).let { b ->
                    val (_, timescale, duration) = times(b)
                    if (timescale > 0) track["Duration"] = (duration * 1000 / timescale).toString()
                    val lang = b.short.toInt()
                    track["Language"] = String(CharArray(3) { i -> ((lang shr (10 - 5 * i) and 0x1f) + 0x60).toChar() })
                }
                "hdlr" -> if (track != null) read(channel, body, 12).let { b ->
                    b.position(8)
                    track["Handler"] = String(ByteArray(4).also { b.get(it) }, Charsets.ISO_8859_1)
                }
                "stsd" -> if (track != null) read(channel, body, bodySize).let { b ->
                    b.position(8)
                    b.int
                    val codec = String(ByteArray(4).also { b.get(it) }, Charsets.ISO_8859_1)
                    track["CodecID"] = codec
                    if (codec in AUDIO_CODECS && b.remaining() >= 28) {
                        b.position(b.position() + 16)
                        track["Channels"] = b.short.toString()
                        track["BitDepth"] = b.short.toString()
                        b.position(b.position() + 4)
                        track["SamplingRate"] = (b.int ushr 16).toString()
                    }
                }
                "stsz" -> if (track != null) read(channel, body, bodySize).let { b ->
                    b.position(4)
                    val sampleSize = b.int.toLong() and 0xffffffffL
                    val count = b.int
                    track["FrameCount"] = count.toString()
                    var total = sampleSize * count
                    if (sampleSize == 0L) repeat(count.coerceAtMost(b.remaining() / 4)) { total += b.int.toLong() and 0xffffffffL }
                    track["StreamSize"] = total.toString()
                }
            }
            position += size
        }
    }

    /** Creation time (seconds since 1904), timescale and duration of an mvhd or mdhd body. */
    private fun times(b: ByteBuffer): Triple<Long, Long, Long> {
        val version = b.get().toInt(); b.position(4)
        return if (version == 1) {
            val created = b.long; b.long
            Triple(created, b.int.toLong() and 0xffffffffL, b.long)
        } else {
            val created = b.int.toLong() and 0xffffffffL; b.int
            Triple(created, b.int.toLong() and 0xffffffffL, b.int.toLong() and 0xffffffffL)
        }
    }

    private companion object {
        const val MAC_EPOCH_OFFSET = 2082844800L
        val AUDIO_CODECS = setOf("mp4a", "ac-3", "ec-3", "Opus", "fLaC", "alac", "samr", "sowt", "twos")
    }
}
