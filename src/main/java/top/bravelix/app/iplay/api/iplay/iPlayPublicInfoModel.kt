package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The `data` of GET `public`: the server's id (kept as the site id), name and version.
 */
@JsonClass(generateAdapter = true)
data class iPlayPublicInfoModel(
    @Json(name = "name") val name: String?,
    @Json(name = "version") val version: String?,
    @Json(name = "id") val id: String?,
)
