/*
 * Holds the Type, Container and MimeType strings of a response profile, and all three must be
 * non-null.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbyResponseProfile(
    @param:Json(name = "Type") val type: String,
    @param:Json(name = "Container") val container: String,
    @param:Json(name = "MimeType") val mimeType: String,
)
