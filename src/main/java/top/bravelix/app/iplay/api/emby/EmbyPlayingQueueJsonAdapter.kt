/*
 * Reads and writes EmbyPlayingQueue as a JSON object with Id and PlaylistItemId, both through one
 * shared nullable String adapter. fromJson fills locals in any key order, ignores unknown keys and
 * builds the entry once the object closes. toJson always writes Id before PlaylistItemId.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EmbyPlayingQueueJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyPlayingQueue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Id", "PlaylistItemId")
    /**
     * The "id" label is passed only once, yet this adapter is reused for playlistItemId as well.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "id")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("EmbyPlayingQueue").append(')')
    }

    override fun fromJson(reader: JsonReader): EmbyPlayingQueue {
        var id: String? = null
        var playlistItemId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value, and an absent key leaves null.
                0 -> id = nullableStringAdapter.fromJson(reader)
                1 -> playlistItemId = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return EmbyPlayingQueue(
            id = id,
            playlistItemId = playlistItemId,
        )
    }

    override fun toJson(writer: JsonWriter, value_: EmbyPlayingQueue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("PlaylistItemId")
        nullableStringAdapter.toJson(writer, value_.playlistItemId)
        writer.endObject()
    }
}
