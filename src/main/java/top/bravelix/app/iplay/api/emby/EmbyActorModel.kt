package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A person in an item's People list; Type is Actor, Director, Writer...
 */
@JsonClass(generateAdapter = true)
data class EmbyActorModel(
    @Json(name = "Id") val id: String?,
    @Json(name = "Name") val name: String?,
    @Json(name = "Role") val role: String?,
    @Json(name = "Type") val type: String?,
    @Json(name = "PrimaryImageTag") val primaryImageTag: String?,
)
