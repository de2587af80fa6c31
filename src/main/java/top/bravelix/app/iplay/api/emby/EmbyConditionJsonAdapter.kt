/*
 * Converts EmbyCondition objects to and from JSON objects with the keys Condition, Property, Value
 * and IsRequired. All four fields are required, so there is no default mask and no reflective
 * constructor. fromJson collects the values in any order, skips unknown keys and builds the object
 * only after the closing brace. toJson writes the four keys in a fixed order. The three string
 * fields share one adapter.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmbyConditionJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyCondition>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("Condition", "Property", "Value", "IsRequired")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "condition",
        )

    /**
     * Requested for the primitive boolean type, so a JSON null yields null from fromJson and is
     * rejected with unexpectedNull below.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            kotlin.Boolean::class.javaPrimitiveType!!,
            emptySet(),
            "isRequired",
        )

    override fun toString(): String =
        "GeneratedJsonAdapter(EmbyCondition)"

    override fun fromJson(reader: JsonReader): EmbyCondition {
        var condition: String? = null
        var property_: String? = null
        var value__: String? = null
        var isRequired: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a key fails immediately with unexpectedNull. An absent key fails
                // later with missingProperty.
                0 -> condition = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("condition", "Condition", reader)

                1 -> property_ = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("property_", "Property", reader)

                2 -> value__ = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("value__", "Value", reader)

                3 -> isRequired = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isRequired", "IsRequired", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are evaluated in order, so when several keys are absent the exception names
        // the first one missing among condition, property, value and isRequired.
        return EmbyCondition(
          condition = condition ?: throw Util.missingProperty("condition", "Condition", reader),
          property = property_ ?: throw Util.missingProperty("property_", "Property", reader),
          value = value__ ?: throw Util.missingProperty("value__", "Value", reader),
          isRequired = isRequired ?: throw Util.missingProperty("isRequired", "IsRequired", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: EmbyCondition?) {
        // Null values are rejected here; callers that need to write null must use nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Condition")
        stringAdapter.toJson(writer, value_.condition)
        writer.name("Property")
        stringAdapter.toJson(writer, value_.property)
        writer.name("Value")
        stringAdapter.toJson(writer, value_.value)
        writer.name("IsRequired")
        booleanAdapter.toJson(writer, value_.isRequired)
        writer.endObject()
    }
}
