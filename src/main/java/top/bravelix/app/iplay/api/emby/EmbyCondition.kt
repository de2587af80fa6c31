/*
 * Holds one condition: a condition, property and value string plus a required flag, mapped to
 * capitalised JSON keys.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbyCondition(
    @Json(name = "Condition")
    val condition: String,

    @Json(name = "Property")
    val property: String,

    @Json(name = "Value")
    val value: String,

    @Json(name = "IsRequired")
    val isRequired: Boolean,
)
