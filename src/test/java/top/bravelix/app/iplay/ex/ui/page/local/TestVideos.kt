/*
 * Builds a minimal MP4 byte by byte and writes it. write nests boxes made by box, ints and short
 * into ftyp, then moov (mvhd plus one video and one audio trak from track), then a zero-filled
 * mdat. Every multi-byte field is big-endian. awaitMain stands apart from this: it pumps the
 * Robolectric main looper so results posted back from other threads arrive.
 */
package top.bravelix.app.iplay.ex.ui.page.local

import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Small MP4 files for the local media tests and the start: real ISO boxes (ftyp, moov with an AVC
 * video track and an AAC audio track, mdat) whose header says the given length and picture size.
 */
object TestVideos {
    fun write(file: File, durationMs: Int = 2000, width: Int = 320, height: Int = 240): File {
        file.parentFile?.mkdirs()
        // 25 frames per second: the default 2000 ms gives 50 video samples.
        val frames = durationMs * 25 / 1000
        val video = track(1, "vide", durationMs, width, height, sampleEntry("avc1", ByteArray(70)), frames, 400)
        // One AAC frame per 1024 samples at 48 kHz: 2000 ms gives 96000 / 1024, truncated to 93
        // samples.
        val audio = track(2, "soun", durationMs, 0, 0, sampleEntry("mp4a", audioEntry()), durationMs * 48 / 1024, 200)
        // Timescale 1000 makes the duration field count milliseconds. The last int is the next
        // track id, one past the two tracks.
        val mvhd = box("mvhd", fullBox(0) + ints(CREATED, CREATED, 1000, durationMs, 0x00010000) + short(0x0100) + ByteArray(10) + matrix() + ByteArray(24) + ints(3))
        val moov = box("moov", mvhd + video + audio)
        file.writeBytes(box("ftyp", "isom".toByteArray() + ints(0x200) + "isommp41".toByteArray()) + moov + box("mdat", ByteArray(64)))
        return file
    }

    /** Runs the main looper until condition holds (background loads post back to it), at most 5 s. */
    fun awaitMain(condition: () -> Boolean) {
        repeat(100) {
            // Each round advances the looper clock 50 ms. The sleep that follows gives worker
            // threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("Condition not met in 5 s")
    }

    private const val CREATED = 0xE1A0_0000.toInt()

    private fun track(id: Int, handler: String, durationMs: Int, width: Int, height: Int, entry: ByteArray, samples: Int, sampleSize: Int): ByteArray {
        // Width and height go in as 16.16 fixed point, so 320 becomes 0x01400000.
        val tkhd = box("tkhd", fullBox(3) + ints(CREATED, CREATED, id, 0, durationMs) + ByteArray(8) + ByteArray(8) + matrix() + ints(width shl 16, height shl 16))
        val mdhd = box("mdhd", fullBox(0) + ints(CREATED, CREATED, 1000, durationMs) + short(0x55C4) + short(0))
        val hdlr = box("hdlr", fullBox(0) + ints(0) + handler.toByteArray() + ByteArray(12) + byteArrayOf(0))
        val stsd = box("stsd", fullBox(0) + ints(1) + entry)
        // One size serves every sample, so no per-sample table follows: with the defaults, 50
        // video samples of 400 bytes.
        val stsz = box("stsz", fullBox(0) + ints(sampleSize, samples))
        return box("trak", tkhd + box("mdia", mdhd + hdlr + box("minf", box("stbl", stsd + stsz))))
    }

    private fun sampleEntry(codec: String, rest: ByteArray) = box(codec, ByteArray(6) + short(1) + rest)

    /** Reserved, 2 channels, 16 bits, 48 kHz. */
    private fun audioEntry() = ByteArray(8) + short(2) + short(16) + short(0) + short(0) + ints(48000 shl 16)

    private fun matrix() = ints(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000)

    private fun fullBox(flags: Int) = ints(flags)

    /**
     * The size counts the 8 header bytes. ISO_8859_1 keeps each type letter to one byte.
     */
    private fun box(type: String, payload: ByteArray) = ints(payload.size + 8) + type.toByteArray(Charsets.ISO_8859_1) + payload

    private fun ints(vararg values: Int) = ByteArrayOutputStream().also { out -> DataOutputStream(out).use { d -> values.forEach(d::writeInt) } }.toByteArray()

    private fun short(value: Int) = byteArrayOf((value shr 8).toByte(), value.toByte())
}
