/*
 * Carries an access token, a server id and a user record, all nullable, mapped to capitalized JSON
 * keys for Moshi.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbyUserModel(
    @Json(name = "AccessToken")
    val accessToken: String?,
    @Json(name = "ServerId")
    val serverId: String?,
    @Json(name = "User")
    val user: EmbySiteUserModel?,
)
