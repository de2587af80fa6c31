/*
 * Converts EmbyAlbumModel to and from a JSON object with four string properties, all read and
 * written through one nullable String adapter obtained from Moshi. Reading matches each name
 * against a prepared options table, so the order of keys in the input does not matter and unknown
 * keys are skipped. Writing always emits all four names, and writes null for any missing value.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EmbyAlbumModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbyAlbumModel>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "Id",
            "Primary",
            "Name",
            "CollectionType")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "id")

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("EmbyAlbumModel").append(')') }

    override fun fromJson(reader: JsonReader): EmbyAlbumModel {
        var localId: String? = null
        var primary: String? = null
        var name: String? = null
        var collectionType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, and a key that never appears leaves
                // the property null.
                0 -> localId = nullableStringAdapter.fromJson(reader)
                1 -> primary = nullableStringAdapter.fromJson(reader)
                2 -> name = nullableStringAdapter.fromJson(reader)
                3 -> collectionType = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EmbyAlbumModel(
            id = localId,
            primary = primary,
            name = name,
            collectionType = collectionType,
        )
    }

    override fun toJson(writer: JsonWriter, value: EmbyAlbumModel?) {
        if (value == null) {
            // Only a non-null model can be written, so callers must wrap this adapter with
            // nullSafe to accept null values.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("Primary")
        nullableStringAdapter.toJson(writer, value.primary)
        writer.name("Name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("CollectionType")
        nullableStringAdapter.toJson(writer, value.collectionType)
        writer.endObject()
    }
}
