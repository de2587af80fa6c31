/*
 * Converts SubdlSearchResponse to and from JSON with Moshi, handing each field to a child adapter
 * obtained from the given Moshi instance. fromJson matches keys by their position in a fixed
 * options table and records in a bit mask which optional fields appeared. It then builds the
 * object directly, or through the Kotlin constructor that fills in default arguments. toJson
 * writes the four fields back in a fixed order.
 */
package top.bravelix.app.iplay.ex.domain.subtitle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubdlSearchResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SubdlSearchResponse>() {
  /**
   * Order matters because selectName returns the index into this list, and the when branches in
   * fromJson rely on those indices.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "results",
      "subtitles", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "status")

  private val nullableListOfSubdlResultAdapter: JsonAdapter<List<SubdlResult>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SubdlResult::class.java),
      emptySet(), "results")

  private val nullableListOfSubdlSubtitleAdapter: JsonAdapter<List<SubdlSubtitle>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SubdlSubtitle::class.java),
      emptySet(), "subtitles")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<SubdlSearchResponse>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("SubdlSearchResponse").append(')') }

  override fun fromJson(reader: JsonReader): SubdlSearchResponse {
    var status: Boolean? = null
    var results: List<SubdlResult>? = null
    var subtitles: List<SubdlSubtitle>? = null
    var error: String? = null
    // All bits start set, and bits 1, 2 and 3 are cleared when results, subtitles and error are
    // read, so a set bit means that parameter takes its default. Status has no bit because it is
    // required.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for status is rejected here, while a missing status key is
          // rejected later by missingProperty.
          status = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
        }
        1 -> {
          // A JSON null still clears the bit, so null is passed to the constructor rather than the
          // default.
          results = nullableListOfSubdlResultAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          subtitles = nullableListOfSubdlSubtitleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // This value is -1 with bits 1 to 3 cleared, which means all three optional keys were seen.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults were read, call the constructor directly.
      return SubdlSearchResponse(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        results = results,
        subtitles = subtitles,
        error = error
      )
    }
    // Example: with only status and results present, mask0 is 0xfffffffd, so bits 2 and 3 stay set
    // and subtitles and error get their declared defaults.
    val localConstructorRef = this.constructorRef
        ?: SubdlSearchResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        List::class.java, List::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructorRef.newInstance(
      status ?: throw Util.missingProperty("status", "status", reader),
      results,
      subtitles,
      error,
      mask0,
      /* DefaultConstructorMarker */ null
    )
  }

  /**
   * Writes the name of every field, including the nullable ones; how a null value appears is left
   * to the child adapters and the writer.
   */
  override fun toJson(writer: JsonWriter, value_: SubdlSearchResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    booleanAdapter.toJson(writer, value_.status)
    writer.name("results")
    nullableListOfSubdlResultAdapter.toJson(writer, value_.results)
    writer.name("subtitles")
    nullableListOfSubdlSubtitleAdapter.toJson(writer, value_.subtitles)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
