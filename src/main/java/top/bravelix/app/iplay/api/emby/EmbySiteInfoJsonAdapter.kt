/*
 * Converts EmbySiteInfo to and from a JSON object with ServerName, Version and Id, using one
 * nullable String adapter for all three. fromJson accepts the keys in any order, skips other keys
 * and builds the result after the object closes. Missing or null keys become null rather than
 * errors. toJson writes all three names in a fixed order.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EmbySiteInfoJsonAdapter(moshi: Moshi) : JsonAdapter<EmbySiteInfo>() {
    /**
     * Position here sets the index matched in fromJson: ServerName is 0, Version is 1 and Id is 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ServerName", "Version", "Id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "serverName")

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("EmbySiteInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): EmbySiteInfo {
        var serverName: String? = null
        var version: String? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> serverName = nullableStringAdapter.fromJson(reader)
                1 -> version = nullableStringAdapter.fromJson(reader)
                2 -> id = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return EmbySiteInfo(
            serverName = serverName,
            version = version,
            id = id,
        )
    }

    override fun toJson(writer: JsonWriter, value_: EmbySiteInfo?) {
        // A null model is refused rather than written as JSON null, so a caller that needs null
        // must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ServerName")
        nullableStringAdapter.toJson(writer, value_.serverName)
        writer.name("Version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.name("Id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
