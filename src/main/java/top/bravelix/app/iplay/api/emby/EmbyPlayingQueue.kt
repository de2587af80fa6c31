/*
 * Holds a queue entry's Id and PlaylistItemId as read from JSON, and either may be null.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbyPlayingQueue(
    @param:Json(name = "Id") val id: String?,
    @param:Json(name = "PlaylistItemId") val playlistItemId: String?,
)
