/*
 * Converts iPlayAlbumModel to and from a JSON object by matching keys by index against a fixed
 * options list. String values go to a required or nullable String adapter, and the image object
 * goes to a nested iPlayImageModel adapter. fromJson holds fields in nullable locals until the
 * object closes, then requires id and name. toJson emits all five keys in order, nulls included.
 */
package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class iPlayAlbumModelJsonAdapter(moshi: Moshi) : JsonAdapter<iPlayAlbumModel>() {

    /**
     * selectName returns the position in this list, so name is branch 3 here, not 1 as in the
     * actor adapter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "siteId",
            "parentId",
            "name",
            "image",
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
            String::class.java,
            emptySet(),
            "id",
        )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
            String::class.java,
            emptySet(),
            "siteId",
        )

    /**
     * Delegates the nested image object, so that adapter's own parsing rules apply inside this
     * object.
     */
    private val nullableiPlayImageModelAdapter: JsonAdapter<iPlayImageModel?> = moshi.adapter(
            iPlayImageModel::class.java,
            emptySet(),
            "image",
        )

    override fun toString(): String = "GeneratedJsonAdapter(iPlayAlbumModel)"

    override fun fromJson(reader: JsonReader): iPlayAlbumModel {
        var id: String? = null
        var siteId: String? = null
        var parentId: String? = null
        var name: String? = null
        var image: iPlayImageModel? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // id and name go through the non-null adapter and fail immediately on an
                    // explicit JSON null.
                    id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                }
                1 -> {
                    siteId = this.nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    parentId = this.nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                }
                4 -> {
                    image = this.nullableiPlayImageModelAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing id or name throws here, after the whole object is read, while siteId, parentId
        // and image may stay null. For example, {"id":"a","name":"b"} gives an album with all
        // three null.
        return iPlayAlbumModel(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                siteId = siteId,
                parentId = parentId,
                name = name ?: throw Util.missingProperty("name", "name", reader),
                image = image,
        )
    }

    override fun toJson(writer: JsonWriter, value: iPlayAlbumModel?) {
        // A null album is rejected; nullSafe() is needed to write one.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("siteId")
        this.nullableStringAdapter.toJson(writer, value.siteId)
        writer.name("parentId")
        this.nullableStringAdapter.toJson(writer, value.parentId)
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("image")
        this.nullableiPlayImageModelAdapter.toJson(writer, value.image)
        writer.endObject()
    }
}
