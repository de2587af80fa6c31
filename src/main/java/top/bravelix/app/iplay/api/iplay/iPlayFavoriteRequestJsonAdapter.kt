/*
 * Converts iPlayFavoriteRequest objects to and from JSON objects with the keys mediaId and
 * favorite, using Moshi. Reading matches each key against a prepared options list and hands the
 * value to a per-type adapter. Unknown keys are skipped, and the request is built only once both
 * fields have been seen. Writing emits both keys in a fixed order.
 */
package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class iPlayFavoriteRequestJsonAdapter(moshi: Moshi) : JsonAdapter<iPlayFavoriteRequest>() {

    /**
     * Key order here fixes the indices selectName returns: 0 for mediaId, 1 for favorite, and -1
     * for any other name.
     */
    private val options = JsonReader.Options.of("mediaId", "favorite")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "mediaId")

    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "favorite")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("iPlayFavoriteRequest").append(')') }

    /**
     * Both fields start null, so a null after the loop means the key never appeared; a repeated
     * key overwrites, so the last value wins.
     */
    override fun fromJson(reader: JsonReader): iPlayFavoriteRequest {
        var mediaId: String? = null
        var favorite: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null is rejected here, apart from the missing-key check after
                // the loop, so {"mediaId":null} fails at this line.
                0 -> mediaId = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaId", "mediaId",
                        reader)
                1 -> favorite = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favorite",
                        "favorite", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Input lacking a key, such as {"mediaId":"a"}, reaches this point and throws for the
        // absent favorite.
        return iPlayFavoriteRequest(
            mediaId = mediaId ?: throw Util.missingProperty("mediaId", "mediaId", reader),
            favorite = favorite ?: throw Util.missingProperty("favorite", "favorite", reader)
        )
    }

    /**
     * A null request is refused rather than written; callers who need null output wrap this
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: iPlayFavoriteRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("mediaId")
        this.stringAdapter.toJson(writer, value_.mediaId)
        writer.name("favorite")
        this.booleanAdapter.toJson(writer, value_.favorite)
        writer.endObject()
    }
}
