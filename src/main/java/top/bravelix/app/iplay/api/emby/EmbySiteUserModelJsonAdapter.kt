/*
 * Converts EmbySiteUserModel to and from JSON with Moshi. fromJson reads the object once, matches
 * each key against a fixed options table by position, and builds the model at the end. toJson
 * writes the same two keys in the same order. Both fields use one shared nullable String adapter.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EmbySiteUserModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbySiteUserModel>() {
    /**
     * The index order here must match the branches in fromJson: 0 is Name and 1 is Id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Name", "Id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(EmbySiteUserModel)"

    override fun fromJson(reader: JsonReader): EmbySiteUserModel {
        var name: String? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A missing key leaves its field null, so an empty object gives a model with both
            // fields null. A repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EmbySiteUserModel(
            name = name,
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, value_: EmbySiteUserModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("Id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
