/*
 * Maps EmbyResponseProfile to and from a JSON object whose three string fields are all required.
 * fromJson reads keys in any order into nullable locals and rejects an explicit null at once.
 * After the object closes, it rejects any key that never appeared, and only then builds the
 * profile. toJson writes Type, Container and MimeType in that order through the same non-null
 * String adapter.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmbyResponseProfileJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyResponseProfile>() {
    /**
     * Indices 0, 1 and 2 in fromJson follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Type", "Container", "MimeType")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "type")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("EmbyResponseProfile").append(')')
    }

    override fun fromJson(reader: JsonReader): EmbyResponseProfile {
        var type: String? = null
        var container: String? = null
        var mimeType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null such as "Type": null fails here with unexpectedNull, before
                    // the remaining keys are read.
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "Type", reader)
                    }
                }
                1 -> {
                    container = stringAdapter.fromJson(reader)
                    if (container == null) {
                        throw Util.unexpectedNull("container", "Container", reader)
                    }
                }
                2 -> {
                    mimeType = stringAdapter.fromJson(reader)
                    if (mimeType == null) {
                        throw Util.unexpectedNull("mimeType", "MimeType", reader)
                    }
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null. For example,
        // {"Type":"Video","Container":"mp4"} fails at mimeType with missingProperty. The checks
        // run in field order, so the first missing field is the one reported.
        return EmbyResponseProfile(
            type = type ?: throw Util.missingProperty("type", "Type", reader),
            container = container ?: throw Util.missingProperty("container", "Container", reader),
            mimeType = mimeType ?: throw Util.missingProperty("mimeType", "MimeType", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: EmbyResponseProfile?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("Container")
        stringAdapter.toJson(writer, value_.container)
        writer.name("MimeType")
        stringAdapter.toJson(writer, value_.mimeType)
        writer.endObject()
    }
}
