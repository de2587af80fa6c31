/*
 * Moshi model for one codec profile entry that maps the capitalized JSON keys; only Type is
 * required, while Codec and Conditions may be absent.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbyCodecProfile(
    @Json(name = "Type")
    val type: String,
    @Json(name = "Codec")
    val codec: String? = null,
    @Json(name = "Conditions")
    val conditions: List<EmbyCondition>? = null
)
