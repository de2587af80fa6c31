/*
 * Converts EmbyPageableModel to and from JSON with Moshi, for the one element type T given as the
 * single type argument. fromJson matches the keys Items, TotalRecordCount and StartIndex by index
 * against a fixed name table and skips all other keys. It then builds the model directly or
 * through the Kotlin defaults constructor, depending on whether StartIndex appeared. The list
 * adapter is built from T, and one Int adapter serves both counts. toJson writes the same three
 * keys in a fixed order.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

@OptIn(ExperimentalStdlibApi::class)
class EmbyPageableModelJsonAdapter<T>(
    moshi: Moshi, types: Array<out Type>
) : JsonAdapter<EmbyPageableModel<T>>() {
    init {
        // types[0] below supplies T, so exactly one type argument is accepted.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    /**
     * The order here fixes the indices that selectName returns: 0 is Items, 1 is TotalRecordCount
     * and 2 is StartIndex.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Items", "TotalRecordCount", "StartIndex"
    )

    /**
     * Adapts List<T> built from types[0]; the name "items" only labels errors.
     */
    private val listOfTNullableAnyAdapter: JsonAdapter<List<T>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, types[0]), emptySet(), "items"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!, emptySet(), "totalRecordCount"
    )

    /**
     * Caches the reflective defaults constructor once it is first needed; Volatile makes a write
     * visible to other threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<EmbyPageableModel<T>>? = null

    /**
     * Gives "GeneratedJsonAdapter(EmbyPageableModel)", whose 39 characters match the buffer
     * capacity.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter")
        append('(')
        append("EmbyPageableModel")
        append(')')
    }

    override fun fromJson(reader: JsonReader): EmbyPageableModel<T>? {
        // Each set bit marks a parameter still left at its default; all bits start set.
        var mask0 = -1
        var itemsValue: List<T>? = null
        var totalRecordCountValue: Int? = null
        // Starts at the declared default, so a missing StartIndex still holds a value.
        var startIndexValue: Int? = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for Items is rejected here; a missing Items key is caught after
                    // the loop.
                    itemsValue = listOfTNullableAnyAdapter.fromJson(reader)
                    if (itemsValue == null) {
                        throw Util.unexpectedNull("items", "Items", reader)
                    }
                }
                1 -> {
                    totalRecordCountValue = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "totalRecordCount", "TotalRecordCount", reader
                    )
                }
                2 -> {
                    startIndexValue = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "startIndex", "StartIndex", reader
                    )
                    // Clears bit 2, the position of startIndex, so -1 becomes 0xfffffffb to mark
                    // it as read.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // This holds only when StartIndex was read; {"Items":[],"TotalRecordCount":3} leaves mask0
        // at -1 and takes the reflective path.
        if (mask0 == 0xfffffffb.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return EmbyPageableModel<T>(
                items = itemsValue ?: throw Util.missingProperty("items", "Items", reader),
                totalRecordCount = totalRecordCountValue ?: throw Util.missingProperty(
                    "totalRecordCount", "TotalRecordCount", reader
                ),
                startIndex = startIndexValue!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: (EmbyPageableModel::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ) as Constructor<EmbyPageableModel<T>>).also { this.constructorRef = it }
            // The arguments are items, totalRecordCount, startIndex, the mask and a null marker;
            // with bit 2 set, the constructor ignores the passed startIndex and uses its own
            // default.
            return localConstructor.newInstance(
                itemsValue ?: throw Util.missingProperty("items", "Items", reader),
                totalRecordCountValue ?: throw Util.missingProperty(
                    "totalRecordCount", "TotalRecordCount", reader
                ),
                startIndexValue, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: EmbyPageableModel<T>?) {
        // Null is refused here; callers that need null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are always written, StartIndex included even when it is 0.
        writer.beginObject()
        writer.name("Items")
        listOfTNullableAnyAdapter.toJson(writer, value.items)
        writer.name("TotalRecordCount")
        intAdapter.toJson(writer, value.totalRecordCount)
        writer.name("StartIndex")
        intAdapter.toJson(writer, value.startIndex)
        writer.endObject()
    }
}
