/*
 * Describes a container profile: required type and container plus an optional list of conditions
 * that defaults to null.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbyContainerProfile(
    @Json(name = "Type")
    val type: String,

    @Json(name = "Container")
    val container: String,

    @Json(name = "Conditions")
    val conditions: List<EmbyCondition>? = null
)
