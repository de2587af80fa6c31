/*
 * Converts EmbyCodecProfile objects to and from JSON objects whose keys are Type, Codec and
 * Conditions, delegating each value to an adapter obtained from the Moshi instance. fromJson reads
 * the keys in any order, skips unknown keys and records in a bit mask which of codec and
 * conditions appeared. When both appeared it calls the constructor directly. Otherwise it calls
 * the constructor that fills in defaults, found by reflection and cached in constructorRef. toJson
 * always writes the three keys in a fixed order.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EmbyCodecProfileJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyCodecProfile>() {
    /**
     * selectName returns the index of a key in this list, so the order here must match the 0, 1
     * and 2 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Type", "Codec", "Conditions")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "type",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "codec",
        )

    private val nullableListOfEmbyConditionAdapter: JsonAdapter<List<EmbyCondition>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java, EmbyCondition::class.java,
            ),
            emptySet(),
            "conditions",
        )

    @Volatile
    private var constructorRef: Constructor<EmbyCodecProfile>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(EmbyCodecProfile)"

    override fun fromJson(reader: JsonReader): EmbyCodecProfile {
        var type: String? = null
        var codec: String? = null
        var conditions: List<EmbyCondition>? = null
        // Each defaulted parameter that is present clears its bit
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for Type fails here, while a missing Type is only detected after the
                // whole object has been read.
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "Type", reader)

                1 -> {
                    codec = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1 even when the JSON value is null, so an explicit null replaces
                    // the default instead of leaving the default in place.
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    conditions = nullableListOfEmbyConditionAdapter.fromJson(reader)
                    // Clears bit 2; bit 0 belongs to type, which has no default, and is never
                    // cleared.
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF9 means bits 1 and 2 are both cleared. For example, JSON with Type and Codec
        // but no Conditions gives -1 and 0xFFFFFFFD, which is 0xFFFFFFFD; it does not match, so
        // the reflective path runs and bit 2 tells the constructor to use the default for
        // conditions.
        return if (mask0 == 0xFFFFFFF9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            EmbyCodecProfile(
                type = type ?: throw Util.missingProperty("type", "Type", reader),
                codec = codec,
                conditions = conditions,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor:
                  Constructor<EmbyCodecProfile> =
                this.constructorRef
                    ?: EmbyCodecProfile::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // The argument order follows the declared constructor: the three values, then the
            // mask, then null for the marker parameter. A missing Type throws before reflection is
            // attempted.
            localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "Type", reader),
                codec,
                conditions,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EmbyCodecProfile?) {
        // Null values are rejected; wrap this adapter with nullSafe() when a null profile has to
        // be written.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("Codec")
        nullableStringAdapter.toJson(writer, value_.codec)
        writer.name("Conditions")
        nullableListOfEmbyConditionAdapter.toJson(writer, value_.conditions)
        writer.endObject()
    }
}
