/*
 * Converts EmbyMediaSource values to and from JSON objects whose keys are capitalized, such as
 * "Id" and "MediaStreams". Reading stores each recognized key in a local nullable variable, skips
 * unknown keys, and builds the object after the closing brace. Writing emits all seven keys in a
 * fixed order. One shared adapter handles every string field, and the stream list is handed to
 * whatever adapter the Moshi instance supplies for List<EmbyMediaStream>.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class EmbyMediaSourceJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EmbyMediaSource>() {
  /**
   * Each name's position here is the index selectName returns in fromJson, so reordering this list
   * means reordering the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Id", "Container", "Name",
      "Path", "DirectStreamUrl", "TranscodingUrl", "MediaStreams")

  /**
   * The "id" argument only labels the lookup; this one adapter serves all six string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableListOfEmbyMediaStreamAdapter: JsonAdapter<List<EmbyMediaStream>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EmbyMediaStream::class.java),
      emptySet(), "mediaStreams")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("EmbyMediaSource").append(')') }

  /**
   * A missing key leaves its field null, and if a key repeats, the later value wins because each
   * branch just reassigns.
   */
  override fun fromJson(reader: JsonReader): EmbyMediaSource {
    var id: String? = null
    var container: String? = null
    var name: String? = null
    var path: String? = null
    var directStreamUrl: String? = null
    var transcodingUrl: String? = null
    var mediaStreams: List<EmbyMediaStream>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any key not in options, so a key such as "Bitrate" falls to the
      // skip branch and is ignored.
      when (reader.selectName(options)) {
        0 -> id = nullableStringAdapter.fromJson(reader)
        1 -> container = nullableStringAdapter.fromJson(reader)
        2 -> name = nullableStringAdapter.fromJson(reader)
        3 -> path = nullableStringAdapter.fromJson(reader)
        4 -> directStreamUrl = nullableStringAdapter.fromJson(reader)
        5 -> transcodingUrl = nullableStringAdapter.fromJson(reader)
        6 -> mediaStreams = nullableListOfEmbyMediaStreamAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EmbyMediaSource(
        id = id,
        container = container,
        name = name,
        path = path,
        directStreamUrl = directStreamUrl,
        transcodingUrl = transcodingUrl,
        mediaStreams = mediaStreams,
    )
  }

  /**
   * Null is rejected here rather than written; callers that need JSON null should use the nullSafe
   * wrapper the message names.
   */
  override fun toJson(writer: JsonWriter, value_: EmbyMediaSource?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("Container")
    nullableStringAdapter.toJson(writer, value_.container)
    writer.name("Name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("Path")
    nullableStringAdapter.toJson(writer, value_.path)
    writer.name("DirectStreamUrl")
    nullableStringAdapter.toJson(writer, value_.directStreamUrl)
    writer.name("TranscodingUrl")
    nullableStringAdapter.toJson(writer, value_.transcodingUrl)
    writer.name("MediaStreams")
    nullableListOfEmbyMediaStreamAdapter.toJson(writer, value_.mediaStreams)
    writer.endObject()
  }
}
