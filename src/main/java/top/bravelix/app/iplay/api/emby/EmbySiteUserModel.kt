/*
 * Holds an Emby user's name and id, both optional, under capitalized JSON keys.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbySiteUserModel(
    @Json(name = "Name") val name: String?,
    @Json(name = "Id") val id: String?
)
