/*
 * A Moshi adapter that reads and writes EmbyActorModel as a JSON object with the keys Id, Name,
 * Role, Type and PrimaryImageTag. fromJson matches each name against the precomputed options and
 * decodes its value with one shared String adapter. toJson writes all five keys in the same order.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EmbyActorModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EmbyActorModel>() {
  /**
   * Each key's position here is the index selectName returns, so this order must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Id", "Name", "Role", "Type",
      "PrimaryImageTag")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("EmbyActorModel").append(')') 
  }

  /**
   * Any key absent from the object leaves its field null. A key that appears twice keeps its last
   * value, and unknown keys are skipped with their values.
   */
  override fun fromJson(reader: JsonReader): EmbyActorModel {
    var id: String? = null
    var name: String? = null
    var role: String? = null
    var type: String? = null
    var primaryImageTag: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = nullableStringAdapter.fromJson(reader)
        1 -> name = nullableStringAdapter.fromJson(reader)
        2 -> role = nullableStringAdapter.fromJson(reader)
        3 -> type = nullableStringAdapter.fromJson(reader)
        4 -> primaryImageTag = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EmbyActorModel(
        id = id,
        name = name,
        role = role,
        type = type,
        primaryImageTag = primaryImageTag,
    )
  }

  override fun toJson(writer: JsonWriter, value_: EmbyActorModel?) {
    if (value_ == null) {
      // A null model must go through a nullSafe wrapper; this adapter rejects it outright.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All five names are written every time. Whether a null field then appears as null or is
    // dropped depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("Id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("Name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("Role")
    nullableStringAdapter.toJson(writer, value_.role)
    writer.name("Type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("PrimaryImageTag")
    nullableStringAdapter.toJson(writer, value_.primaryImageTag)
    writer.endObject()
  }
}
