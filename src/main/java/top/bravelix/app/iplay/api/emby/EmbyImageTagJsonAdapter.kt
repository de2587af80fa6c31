/*
 * Reads and writes EmbyImageTag as a JSON object with the keys Primary and Thumb. Both values go
 * through one nullable String adapter taken from the Moshi instance given to the constructor.
 * fromJson matches each key by its position in a precomputed options table and ignores any other
 * key. toJson writes both names every time, and passes null values on to the delegate.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ```
 * @JsonClass(
 *   generateAdapter = true
 * )
 * data class EmbyImageTag(
 *  @Json(name = "Primary")
 *  val primary: String?,
 *  @Json(name = "Thumb")
 *  val thumb: String?
 * )
 * ```
 */
public class EmbyImageTagJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EmbyImageTag>() {
  /**
   * The position in this list is the index that selectName returns, so it must stay aligned with
   * the when branches in fromJson: 0 is Primary and 1 is Thumb.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Primary", "Thumb")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "primary")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("EmbyImageTag").append(')')
  }

  public override fun fromJson(reader: JsonReader): EmbyImageTag {
    var primary: String? = null
    var thumb: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // If Primary appears twice, the later value overwrites the earlier one.
          primary = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          thumb = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped as well as the name, or the next selectName would land on
          // that value instead of on a key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key missing from the input leaves its local null, so an empty object yields
    // EmbyImageTag(null, null).
    return EmbyImageTag(
        primary = primary,
        thumb = thumb
    )
  }

  public override fun toJson(writer: JsonWriter, value: EmbyImageTag?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Primary")
    nullableStringAdapter.toJson(writer, value.primary)
    writer.name("Thumb")
    nullableStringAdapter.toJson(writer, value.thumb)
    writer.endObject()
  }
}
