package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.Json

/** The server's identity from GET public; id names the site. */
data class iPlayPublicInfoModel(
    @Json(name = "id") val id: String?,
    @Json(name = "name") val name: String?,
    @Json(name = "version") val version: String?,
)

/** A playable file of a media item; url is a path under the server's base URL. */
data class iPlaySourceModel(
    @Json(name = "name") val name: String?,
    @Json(name = "url") val url: String?,
)

data class iPlayTagModel(
    @Json(name = "name") val name: String?,
)

/** lastPlayTime is where playback stopped last. */
data class iPlayUserDataModel(
    @Json(name = "favorite") val favorite: Boolean?,
    @Json(name = "lastPlayTime") val lastPlayTime: Long?,
)
