/*
 * Converts EmbyContainerProfile objects to and from JSON objects keyed Type, Container and
 * Conditions. Type and Container are required strings. Conditions is the only field with a
 * default. fromJson tracks whether Conditions appeared in a bit mask. If it did, fromJson calls
 * the constructor directly. If it did not, fromJson calls the defaults constructor, found by
 * reflection and cached in constructorRef. toJson writes all three keys in a fixed order,
 * delegating nested conditions to the list adapter.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EmbyContainerProfileJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyContainerProfile>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Type", "Container", "Conditions")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "type",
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
    private var constructorRef: Constructor<EmbyContainerProfile>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(EmbyContainerProfile)"

    override fun fromJson(reader: JsonReader): EmbyContainerProfile {
        var type: String? = null
        var container: String? = null
        var conditions: List<EmbyCondition>? = null
        // Starts with every bit set; only bit 2, for conditions, is ever cleared, because type and
        // container have no defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Type and Container must be non-null strings; a JSON null throws here, while an
                // absent key throws missingProperty after reading.
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "Type", reader)

                1 -> container = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("container", "Container", reader)

                2 -> {
                    conditions = nullableListOfEmbyConditionAdapter.fromJson(reader)
                    // An explicit JSON null also clears bit 2, so the result carries null as a
                    // supplied value, not as the default.
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, JSON without Conditions leaves the mask at -1. That does not equal
        // 0xFFFFFFFB, so the reflective constructor runs and sees bit 2 set. The constructor uses
        // the default null, and the bits for the required parameters are ignored.
        return if (mask0 == 0xFFFFFFFB.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            EmbyContainerProfile(
                type = type ?: throw Util.missingProperty("type", "Type", reader),
                container = container ?: throw Util.missingProperty("container", "Container", reader),
                conditions = conditions,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor:
                  Constructor<EmbyContainerProfile> =
                this.constructorRef
                    ?: EmbyContainerProfile::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,)
                        .also { this.constructorRef = it }
            // The required values are checked before newInstance runs, so a missing Type or
            // Container throws missingProperty rather than a reflection error.
            localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "Type", reader),
                container ?: throw Util.missingProperty("container", "Container", reader),
                conditions,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EmbyContainerProfile?) {
        // Null values are not written; wrap with nullSafe() to allow them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("Container")
        stringAdapter.toJson(writer, value_.container)
        writer.name("Conditions")
        nullableListOfEmbyConditionAdapter.toJson(writer, value_.conditions)
        writer.endObject()
    }
}
