/*
 * Describes one subtitle format and its delivery method under capitalized JSON keys; protocol may
 * be omitted.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbySubtitleProfile(
    @Json(name = "Format") val format: String,
    @Json(name = "Method") val method: String,
    @Json(name = "Protocol") val protocol: String? = null
)
