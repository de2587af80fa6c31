/*
 * Reads and writes EmbyDirectPlayProfile as a JSON object with four capitalized keys. fromJson
 * collects the keys in any order into nullable locals and skips unknown ones. It checks the two
 * required values only after the object closes. toJson writes all four keys in a fixed order. No
 * mask is kept, because the only defaulted properties default to null, which the locals already
 * hold.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmbyDirectPlayProfileJsonAdapter(moshi: Moshi) :
    JsonAdapter<EmbyDirectPlayProfile>() {

    private val options = JsonReader.Options.of(
        "Container",
        "Type",
        "VideoCodec",
        "AudioCodec",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "container")
    /**
     * Both codec keys share this adapter, which accepts JSON null, while Container and Type go
     * through the non-null stringAdapter.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "videoCodec")

    override fun toString() = "GeneratedJsonAdapter(EmbyDirectPlayProfile)"

    override fun fromJson(reader: JsonReader): EmbyDirectPlayProfile {
        var container: String? = null
        var type: String? = null
        var videoCodec: String? = null
        var audioCodec: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null Container or Type fails at once through unexpectedNull, while
                // an absent one is caught only after endObject through missingProperty, so the two
                // cases report different errors.
                0 -> container = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("container", "Container", reader)
                1 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "Type", reader)
                // A null or missing codec leaves the local null, which equals the constructor
                // default.
                2 -> videoCodec = nullableStringAdapter.fromJson(reader)
                3 -> audioCodec = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // The unknown name and its entire value are both consumed so that the next
                    // hasNext sees the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EmbyDirectPlayProfile(
            container = container ?: throw Util.missingProperty("container", "Container", reader),
            type = type ?: throw Util.missingProperty("type", "Type", reader),
            videoCodec = videoCodec,
            audioCodec = audioCodec,
        )
    }

    override fun toJson(writer: JsonWriter, value: EmbyDirectPlayProfile?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("Container")
        stringAdapter.toJson(writer, value.container)
        writer.name("Type")
        stringAdapter.toJson(writer, value.type)
        writer.name("VideoCodec")
        // The codec keys are written even when their values are null, with the nullable adapter
        // deciding how null is emitted.
        nullableStringAdapter.toJson(writer, value.videoCodec)
        writer.name("AudioCodec")
        nullableStringAdapter.toJson(writer, value.audioCodec)
        writer.endObject()
    }
}
