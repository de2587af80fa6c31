/*
 * Converts iPlayActorModel to and from a JSON object by matching keys by index against a fixed
 * options list and passing each value to a required or nullable String adapter. fromJson keeps
 * every field in a nullable local until the object ends, then requires that id and name were both
 * present and non-null. toJson writes all five keys in order, including optional ones that are
 * null.
 */
package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class iPlayActorModelJsonAdapter(moshi: Moshi) : JsonAdapter<iPlayActorModel>() {

    /**
     * The index of each name here is what selectName returns, and it matches the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "name",
            "description",
            "sex",
            "avatar",
        )

    /**
     * Used for id and name; the caller null-checks its result, so an explicit JSON null for either
     * fails with that field's name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
            String::class.java,
            emptySet(),
            "id",
        )

    /**
     * Shared by description, sex and avatar, which accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
            String::class.java,
            emptySet(),
            "description",
        )

    override fun toString(): String = "GeneratedJsonAdapter(iPlayActorModel)"

    override fun fromJson(reader: JsonReader): iPlayActorModel {
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var sex: String? = null
        var avatar: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // An explicit null for a required field fails at once, while an absent key is
                    // caught later by missingProperty.
                    id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                }
                1 -> {
                    name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                }
                2 -> {
                    description = this.nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    sex = this.nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    avatar = this.nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"id":"7","extra":1} skips extra and then fails here, because name was
        // never set.
        return iPlayActorModel(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                description = description,
                sex = sex,
                avatar = avatar,
        )
    }

    override fun toJson(writer: JsonWriter, value: iPlayActorModel?) {
        // Null values are rejected; wrap the adapter with nullSafe() to write them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("description")
        this.nullableStringAdapter.toJson(writer, value.description)
        writer.name("sex")
        this.nullableStringAdapter.toJson(writer, value.sex)
        writer.name("avatar")
        this.nullableStringAdapter.toJson(writer, value.avatar)
        writer.endObject()
    }
}
