package top.bravelix.app.iplay.util

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import top.bravelix.app.iplay.bean.IJSONAdapter

/**
 * IJSONAdapter over Jackson. Unknown keys are skipped so stored JSON from other versions still
 * reads; a null or blank text reads as null.
 */
class JacksonJSONAdapter(
    private val mapper: ObjectMapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
) : IJSONAdapter {

    override fun <T> fromJSON(json: String?, type: Class<T>): T? =
        if (json.isNullOrBlank()) null else mapper.readValue(json, type)

    override fun <T> fromJSON(json: String?, type: TypeReference<T>): T? =
        if (json.isNullOrBlank()) null else mapper.readValue(json, type)

    override fun toJSON(value: Any?): String = mapper.writeValueAsString(value)
}
