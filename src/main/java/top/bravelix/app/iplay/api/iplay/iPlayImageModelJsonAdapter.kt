/*
 * Converts iPlayImageModel to and from JSON objects with the keys backdrop, primary and logo.
 * Reading loops over the object's keys, routes each known key by its options index to one shared
 * string adapter, skips any other key, and builds the model from whatever was found. Writing emits
 * the three fields in the same order as the options list.
 */
package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class iPlayImageModelJsonAdapter(moshi: Moshi) : JsonAdapter<iPlayImageModel>() {

    private val options = JsonReader.Options.of("backdrop", "primary", "logo")

    /**
     * One adapter serves all three fields, and its results are assigned without null checks
     * because every field accepts null.
     */
    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "backdrop")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("iPlayImageModel").append(')') }

    override fun fromJson(reader: JsonReader): iPlayImageModel {
        var backdrop: String? = null
        var primary: String? = null
        var logo: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A missing key leaves its field null, so {} yields a model with all three fields
                // null.
                0 -> backdrop = this.nullableStringAdapter.fromJson(reader)
                1 -> primary = this.nullableStringAdapter.fromJson(reader)
                2 -> logo = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return iPlayImageModel(
            backdrop = backdrop,
            primary = primary,
            logo = logo
        )
    }

    override fun toJson(writer: JsonWriter, value_: iPlayImageModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Names are written in the same order the reader's options list uses.
        writer.beginObject()
        writer.name("backdrop")
        this.nullableStringAdapter.toJson(writer, value_.backdrop)
        writer.name("primary")
        this.nullableStringAdapter.toJson(writer, value_.primary)
        writer.name("logo")
        this.nullableStringAdapter.toJson(writer, value_.logo)
        writer.endObject()
    }
}
