/*
 * Reads and writes EmbySubtitleProfile as JSON with Moshi. fromJson collects the three values and
 * uses a bit mask to record whether the defaulted Protocol key appeared. It then calls either the
 * public constructor or, when Protocol is absent, the synthetic defaults constructor, which it
 * finds by reflection and caches in constructorRef. Format and Method are required and must not be
 * null; Protocol is optional.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EmbySubtitleProfileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbySubtitleProfile>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Format", "Method", "Protocol")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "format")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "protocol")

    /**
     * fromJson sets this the first time it needs the defaults constructor. If two threads race,
     * each looks the constructor up itself and the last write stays.
     */
    @Volatile
    private var constructorRef: Constructor<EmbySubtitleProfile>? = null

    override fun toString(): String = "GeneratedJsonAdapter(EmbySubtitleProfile)"

    override fun fromJson(reader: JsonReader): EmbySubtitleProfile {
        var format: String? = null
        var method: String? = null
        var protocol: String? = null
        // Each set bit marks a parameter that is still left to its default. Only bit 2 (value 4),
        // for protocol, is ever cleared, so -1 means Protocol never appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    format = stringAdapter.fromJson(reader)
                    // An explicit JSON null for this non-null field fails at once, and the error
                    // names both the Kotlin name and the JSON name.
                    if (format == null) {
                        throw Util.unexpectedNull("format", "Format", reader)
                    }
                }
                1 -> {
                    method = stringAdapter.fromJson(reader)
                    if (method == null) {
                        throw Util.unexpectedNull("method", "Method", reader)
                    }
                }
                // An explicit null for Protocol still counts as present, so protocol is passed as
                // null instead of being defaulted.
                2 -> {
                    protocol = nullableStringAdapter.fromJson(reader)
                    // Clear the bit of the defaulted "protocol" parameter.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: when Protocol is given, -1 and 0xfffffffb gives 0xfffffffb, so the direct call
        // runs. With only Format and Method, mask0 stays -1 and the reflective branch lets the
        // default supply protocol. A missing Format or Method fails in either branch.
        if (mask0 == 0xfffffffb.toInt()) {
            // All parameters have values, so we can just call the constructor directly.
            @Suppress("UNCHECKED_CAST")
            return EmbySubtitleProfile(
                format = format ?: throw Util.missingProperty("format", "Format",
                    reader),
                method = method ?: throw Util.missingProperty("method", "Method",
                    reader),
                protocol = protocol
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor, caching it for later calls.
            val localConstructor = this.constructorRef ?:
                EmbySubtitleProfile::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing mask and null fill the synthetic constructor's bit-mask and marker
            // parameters. The protocol argument is ignored while its bit is set.
            return localConstructor.newInstance(
                format ?: throw Util.missingProperty("format", "Format", reader),
                method ?: throw Util.missingProperty("method", "Method", reader),
                protocol,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EmbySubtitleProfile?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Format")
        stringAdapter.toJson(writer, value_.format)
        writer.name("Method")
        stringAdapter.toJson(writer, value_.method)
        // Every key is written, Protocol included. Whether a null Protocol appears in the output
        // depends on the writer's serializeNulls setting.
        writer.name("Protocol")
        nullableStringAdapter.toJson(writer, value_.protocol)
        writer.endObject()
    }
}
