/*
 * Holds an iPlay album with a required id and name and an optional siteId, parentId and nested
 * image, mapped to JSON by a Moshi-generated adapter.
 */
package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class iPlayAlbumModel(
    @Json(name = "id") val id: String,
    @Json(name = "siteId") val siteId: String?,
    @Json(name = "parentId") val parentId: String?,
    @Json(name = "name") val name: String,
    @Json(name = "image") val image: iPlayImageModel?
)
