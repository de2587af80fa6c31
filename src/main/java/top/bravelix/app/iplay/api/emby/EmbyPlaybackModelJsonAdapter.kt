/*
 * Converts EmbyPlaybackModel to and from a JSON object keyed PlaySessionId and MediaSources. Each
 * value goes through a Moshi adapter obtained once in the constructor. fromJson collects both
 * fields into locals while walking the object, in any key order, and builds the model after
 * endObject. toJson writes both names in a fixed order. Both fields are nullable, so a missing or
 * null key leaves null instead of failing.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class EmbyPlaybackModelJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyPlaybackModel>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is PlaySessionId and 1 is
     * MediaSources.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("PlaySessionId", "MediaSources")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "sessionId")
    private val nullableListOfEmbyMediaSourceAdapter: JsonAdapter<List<EmbyMediaSource>?> = moshi.adapter<List<EmbyMediaSource>?>(Types.newParameterizedType(List::class.java, EmbyMediaSource::class.java), emptySet(), "mediaSources")

    /**
     * The capacity of 39 is the exact length of the text appended below.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("EmbyPlaybackModel").append(')')
    }

    override fun fromJson(reader: JsonReader): EmbyPlaybackModel {
        var sessionId: String? = null
        var mediaSources: List<EmbyMediaSource>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names not in options select -1. Skipping both the name and its value ignores
                    // unknown keys, nested content included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> sessionId = nullableStringAdapter.fromJson(reader)
                1 -> mediaSources = nullableListOfEmbyMediaSourceAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return EmbyPlaybackModel(
            sessionId = sessionId,
            mediaSources = mediaSources,
        )
    }

    override fun toJson(writer: JsonWriter, value_: EmbyPlaybackModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("PlaySessionId")
        nullableStringAdapter.toJson(writer, value_.sessionId)
        writer.name("MediaSources")
        nullableListOfEmbyMediaSourceAdapter.toJson(writer, value_.mediaSources)
        writer.endObject()
    }
}
