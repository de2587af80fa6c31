/*
 * Converts between JSON objects with capitalized keys and EmbyTranscodingProfile values using
 * Moshi. fromJson reads each of the eleven fields into a local variable and records in a bit mask
 * which optional fields appeared. If all of them appeared, it calls the primary constructor
 * directly. Otherwise it calls the defaults constructor, which it looks up by reflection and
 * caches in constructorRef. toJson writes the same eleven keys back in a fixed order, and the
 * order of options must match both the selectName branches and the mask bits.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress(
  "DEPRECATION", "unused", "ArrayInDataClass", "RedundantVisibilityModifier",
  "REDUNDANT_PROJECTION", "RedundantExplicitType", "LocalVariableName",
  "RedundantSuspendModifier", "DEPRECATED_IDENTITY_EQUALS"
)
public class EmbyTranscodingProfileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EmbyTranscodingProfile>() {
  /**
   * The position of each name here is the branch number selectName returns in fromJson, so
   * reordering this list means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Container", "Type",
      "VideoCodec", "Context", "Protocol", "MaxAudioChannels", "MinSegments",
      "BreakOnNonKeyFrames", "ManifestSubtitles", "AudioCodec", "CopyTimestamps")

  /**
   * Used only for the four required fields; when it yields null for a JSON null, the caller turns
   * that into an unexpectedNull error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "container")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "videoCodec")

  /**
   * javaObjectType asks for the boxed Boolean type, so this adapter can carry null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "breakOnNonKeyFrames")

  /**
   * Holds the reflective constructor once it is found; Volatile makes a value stored by one thread
   * visible to the others, and concurrent first calls merely repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<EmbyTranscodingProfile>? = null

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("EmbyTranscodingProfile").append(')') }

  /**
   * Each branch overwrites its local variable, so when a key appears twice the last value wins.
   */
  public override fun fromJson(reader: JsonReader): EmbyTranscodingProfile {
    var container: String? = null
    var type: String? = null
    var videoCodec: String? = null
    var context: String? = null
    var protocol: String? = null
    var maxAudioChannels: String? = null
    var minSegments: String? = null
    var breakOnNonKeyFrames: Boolean? = null
    var manifestSubtitles: String? = null
    var audioCodec: String? = null
    var copyTimestamps: Boolean? = null
    // Starts with all bits set, and each optional field clears the bit at its constructor
    // parameter position, from VideoCodec at 2 and MaxAudioChannels at 5 up to CopyTimestamps at
    // 10; a bit still set at the end marks an absent field whose default is wanted.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> container = this.stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("container", "Container", reader)
        1 -> type = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "Type",
            reader)
        2 -> {
          videoCodec = this.nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null, so an explicit null stays null
          // instead of falling back to the default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> context = this.stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("context", "Context", reader)
        4 -> protocol = this.stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("protocol", "Protocol", reader)
        5 -> {
          maxAudioChannels = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          minSegments = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          breakOnNonKeyFrames = this.nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          manifestSubtitles = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          audioCodec = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          copyTimestamps = this.nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff81b is -1 with bits 2 and 5 through 10 cleared, meaning every optional key was seen;
    // all values are then known, and the constructor can be called without reflection.
    if (mask0 == 0xfffff81b.toInt()) {
      return EmbyTranscodingProfile(
        container = container ?: throw Util.missingProperty("container", "Container", reader),
        type = type ?: throw Util.missingProperty("type", "Type", reader),
        videoCodec = videoCodec,
        context = context ?: throw Util.missingProperty("context", "Context", reader),
        protocol = protocol ?: throw Util.missingProperty("protocol", "Protocol", reader),
        maxAudioChannels = maxAudioChannels,
        minSegments = minSegments,
        breakOnNonKeyFrames = breakOnNonKeyFrames,
        manifestSubtitles = manifestSubtitles,
        audioCodec = audioCodec,
        copyTimestamps = copyTimestamps
      )
    } else {
      // Example: an object with only Container, Type, Context, Protocol and VideoCodec leaves
      // mask0 at 0xfffffffb, so this branch runs and the six bits still set make the constructor
      // apply defaults for those six fields.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<EmbyTranscodingProfile> =
          this.constructorRef ?:
          EmbyTranscodingProfile::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Boolean::class.javaObjectType,
          String::class.java, String::class.java, Boolean::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Arguments follow the declared parameter order: the eleven fields, then the mask, then null
      // for the marker parameter. A required field missing from the object throws missingProperty
      // here, after the whole object has been consumed.
      return localConstructor.newInstance(
          container ?: throw Util.missingProperty("container", "Container", reader),
          type ?: throw Util.missingProperty("type", "Type", reader),
          videoCodec,
          context ?: throw Util.missingProperty("context", "Context", reader),
          protocol ?: throw Util.missingProperty("protocol", "Protocol", reader),
          maxAudioChannels,
          minSegments,
          breakOnNonKeyFrames,
          manifestSubtitles,
          audioCodec,
          copyTimestamps,
          mask0,
          null
      )
    }
  }

  /**
   * Every key is written, including those holding null; whether a null entry actually appears in
   * the output depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: EmbyTranscodingProfile?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Container")
    this.stringAdapter.toJson(writer, value_.container)
    writer.name("Type")
    this.stringAdapter.toJson(writer, value_.type)
    writer.name("VideoCodec")
    this.nullableStringAdapter.toJson(writer, value_.videoCodec)
    writer.name("Context")
    this.stringAdapter.toJson(writer, value_.context)
    writer.name("Protocol")
    this.stringAdapter.toJson(writer, value_.protocol)
    writer.name("MaxAudioChannels")
    this.nullableStringAdapter.toJson(writer, value_.maxAudioChannels)
    writer.name("MinSegments")
    this.nullableStringAdapter.toJson(writer, value_.minSegments)
    writer.name("BreakOnNonKeyFrames")
    this.nullableBooleanAdapter.toJson(writer, value_.breakOnNonKeyFrames)
    writer.name("ManifestSubtitles")
    this.nullableStringAdapter.toJson(writer, value_.manifestSubtitles)
    writer.name("AudioCodec")
    this.nullableStringAdapter.toJson(writer, value_.audioCodec)
    writer.name("CopyTimestamps")
    this.nullableBooleanAdapter.toJson(writer, value_.copyTimestamps)
    writer.endObject()
  }
}
