/*
 * Converts EmbyMediaStream values to and from JSON objects with capitalized keys such as "Codec"
 * and "IsDefault". Reading collects each recognized key into one of thirteen local nullable
 * variables, skips any other key, and builds the object once the object closes. Writing emits the
 * same thirteen keys in a fixed order. Strings share one adapter and the four flag fields share a
 * nullable Boolean adapter, both obtained from Moshi once at construction.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EmbyMediaStreamJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EmbyMediaStream>() {
  /**
   * Thirteen names map to indices 0 through 12 in fromJson's when; the two lists must stay in the
   * same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Codec", "Language", "DisplayTitle",
      "DisplayLanguage", "IsInterlaced", "IsDefault", "IsForced", "IsHearingImpaired", "Type",
      "DeliveryMethod", "DeliveryUrl", "IsExternal", "Path")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "codec")

  /**
   * Asking for the boxed Boolean type instead of the primitive lets a JSON null in a flag read
   * back as null instead of failing.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isInterlaced")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("EmbyMediaStream").append(')') }

  /**
   * Every field is nullable, so an absent key yields null, and a repeated key keeps its last
   * value.
   */
  override fun fromJson(reader: JsonReader): EmbyMediaStream {
    var codec: String? = null
    var language: String? = null
    var displayTitle: String? = null
    var displayLanguage: String? = null
    var isInterlaced: Boolean? = null
    var isDefault: Boolean? = null
    var isForced: Boolean? = null
    var isHearingImpaired: Boolean? = null
    var type: String? = null
    var deliveryMethod: String? = null
    var deliveryUrl: String? = null
    var isExternal: Boolean? = null
    var path: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // For {"Codec":"aac","Foo":1}, "Codec" matches index 0 and sets codec to "aac", while "Foo"
      // gives -1 and is skipped, name and value.
      when (reader.selectName(options)) {
        0 -> codec = nullableStringAdapter.fromJson(reader)
        1 -> language = nullableStringAdapter.fromJson(reader)
        2 -> displayTitle = nullableStringAdapter.fromJson(reader)
        3 -> displayLanguage = nullableStringAdapter.fromJson(reader)
        4 -> isInterlaced = nullableBooleanAdapter.fromJson(reader)
        5 -> isDefault = nullableBooleanAdapter.fromJson(reader)
        6 -> isForced = nullableBooleanAdapter.fromJson(reader)
        7 -> isHearingImpaired = nullableBooleanAdapter.fromJson(reader)
        8 -> type = nullableStringAdapter.fromJson(reader)
        9 -> deliveryMethod = nullableStringAdapter.fromJson(reader)
        10 -> deliveryUrl = nullableStringAdapter.fromJson(reader)
        11 -> isExternal = nullableBooleanAdapter.fromJson(reader)
        12 -> path = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EmbyMediaStream(
        codec = codec,
        language = language,
        displayTitle = displayTitle,
        displayLanguage = displayLanguage,
        isInterlaced = isInterlaced,
        isDefault = isDefault,
        isForced = isForced,
        isHearingImpaired = isHearingImpaired,
        type = type,
        deliveryMethod = deliveryMethod,
        deliveryUrl = deliveryUrl,
        isExternal = isExternal,
        path = path,
    )
  }

  /**
   * Each key name is written and then its value is written, even when that value is null; whether
   * such null entries appear in the output depends on the writer's null serialization setting.
   */
  override fun toJson(writer: JsonWriter, value_: EmbyMediaStream?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Codec")
    nullableStringAdapter.toJson(writer, value_.codec)
    writer.name("Language")
    nullableStringAdapter.toJson(writer, value_.language)
    writer.name("DisplayTitle")
    nullableStringAdapter.toJson(writer, value_.displayTitle)
    writer.name("DisplayLanguage")
    nullableStringAdapter.toJson(writer, value_.displayLanguage)
    writer.name("IsInterlaced")
    nullableBooleanAdapter.toJson(writer, value_.isInterlaced)
    writer.name("IsDefault")
    nullableBooleanAdapter.toJson(writer, value_.isDefault)
    writer.name("IsForced")
    nullableBooleanAdapter.toJson(writer, value_.isForced)
    writer.name("IsHearingImpaired")
    nullableBooleanAdapter.toJson(writer, value_.isHearingImpaired)
    writer.name("Type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("DeliveryMethod")
    nullableStringAdapter.toJson(writer, value_.deliveryMethod)
    writer.name("DeliveryUrl")
    nullableStringAdapter.toJson(writer, value_.deliveryUrl)
    writer.name("IsExternal")
    nullableBooleanAdapter.toJson(writer, value_.isExternal)
    writer.name("Path")
    nullableStringAdapter.toJson(writer, value_.path)
    writer.endObject()
  }
}
