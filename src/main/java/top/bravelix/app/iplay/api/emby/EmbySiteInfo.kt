package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Holds a server's ServerName, Version and Id as read from JSON, and each may be null.
 */
@JsonClass(generateAdapter = true)
data class EmbySiteInfo(
    @param:Json(name = "ServerName") val serverName: String?,
    @param:Json(name = "Version") val version: String?,
    @param:Json(name = "Id") val id: String?,
)
