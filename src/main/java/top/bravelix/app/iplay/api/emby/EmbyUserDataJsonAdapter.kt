/*
 * Reads and writes EmbyUserData objects through Moshi, mapping five capitalized JSON keys to its
 * fields. fromJson keeps each value in a local variable that starts as null, so a key absent from
 * the object yields null in the result. No field is required and no defaults are applied. toJson
 * writes all five keys in a fixed order.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress(
  "DEPRECATION", "unused", "ArrayInDataClass", "RedundantVisibilityModifier",
  "REDUNDANT_PROJECTION", "RedundantExplicitType", "LocalVariableName",
  "RedundantSuspendModifier", "DEPRECATED_IDENTITY_EQUALS"
)
public class EmbyUserDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EmbyUserData>() {
  /**
   * The position of each name is its branch index in fromJson; the key "Played" fills the isPlayed
   * field.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("UnplayedItemCount",
      "PlaybackPositionTicks", "PlayCount", "IsFavorite", "Played")

  /**
   * A single adapter serves all three counters: unplayed items, playback position ticks and play
   * count.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.java, emptySet(),
      "unplayedItemCount")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.java, emptySet(), "isFavorite")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("EmbyUserData").append(')') }

  public override fun fromJson(reader: JsonReader): EmbyUserData {
    var unplayedItemCount: Long? = null
    var playbackPositionTicks: Long? = null
    var playCount: Long? = null
    var isFavorite: Boolean? = null
    var isPlayed: Boolean? = null
    reader.beginObject()
    // A repeated key overwrites the earlier value, so the last one wins.
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> unplayedItemCount = this.nullableLongAdapter.fromJson(reader)
        1 -> playbackPositionTicks = this.nullableLongAdapter.fromJson(reader)
        2 -> playCount = this.nullableLongAdapter.fromJson(reader)
        3 -> isFavorite = this.nullableBooleanAdapter.fromJson(reader)
        4 -> isPlayed = this.nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          // Unknown keys are skipped together with their whole value, so extra fields in the
          // object do not stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EmbyUserData(
        unplayedItemCount = unplayedItemCount,
        playbackPositionTicks = playbackPositionTicks,
        playCount = playCount,
        isFavorite = isFavorite,
        isPlayed = isPlayed
    )
  }

  /**
   * The key names written here must stay in step with options, so that output read back by
   * fromJson lands in the same fields.
   */
  public override fun toJson(writer: JsonWriter, value_: EmbyUserData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("UnplayedItemCount")
    this.nullableLongAdapter.toJson(writer, value_.unplayedItemCount)
    writer.name("PlaybackPositionTicks")
    this.nullableLongAdapter.toJson(writer, value_.playbackPositionTicks)
    writer.name("PlayCount")
    this.nullableLongAdapter.toJson(writer, value_.playCount)
    writer.name("IsFavorite")
    this.nullableBooleanAdapter.toJson(writer, value_.isFavorite)
    writer.name("Played")
    this.nullableBooleanAdapter.toJson(writer, value_.isPlayed)
    writer.endObject()
  }
}
