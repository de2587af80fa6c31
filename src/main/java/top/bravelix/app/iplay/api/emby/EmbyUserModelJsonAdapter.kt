/*
 * Reads and writes EmbyUserModel as a JSON object keyed AccessToken, ServerId and User, using
 * child adapters fetched once from the Moshi instance at construction. fromJson gathers each value
 * into a local while walking the object and builds the model only after the closing brace is
 * consumed. toJson writes the same three keys in a fixed order.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EmbyUserModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EmbyUserModel>() {
    /**
     * selectName returns a key's index in this list, so the when branches in fromJson rely on this
     * order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("AccessToken",
            "ServerId",
            "User")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "accessToken")

    private val nullableEmbySiteUserModelAdapter: JsonAdapter<EmbySiteUserModel?> =
        moshi.adapter(EmbySiteUserModel::class.java, emptySet(), "user")

    override fun toString(): String = "GeneratedJsonAdapter(EmbyUserModel)"

    override fun fromJson(reader: JsonReader): EmbyUserModel {
        var accessToken: String? = null
        var serverId: String? = null
        var user: EmbySiteUserModel? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> accessToken = this.nullableStringAdapter.fromJson(reader)
                1 -> serverId = this.nullableStringAdapter.fromJson(reader)
                2 -> user = this.nullableEmbySiteUserModelAdapter.fromJson(reader)
                -1 -> {
                    // Keys not in options are skipped along with their values, so extra fields in
                    // the response do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every field is nullable, so a missing key and an explicit null both give null, and a
        // repeated key keeps its last value.
        return EmbyUserModel(
            accessToken = accessToken,
            serverId = serverId,
            user = user,
        )
    }

    override fun toJson(writer: JsonWriter, value: EmbyUserModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("AccessToken")
        this.nullableStringAdapter.toJson(writer, value.accessToken)
        writer.name("ServerId")
        this.nullableStringAdapter.toJson(writer, value.serverId)
        writer.name("User")
        this.nullableEmbySiteUserModelAdapter.toJson(writer, value.user)
        writer.endObject()
    }
}
