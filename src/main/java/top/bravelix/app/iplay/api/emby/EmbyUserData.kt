package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A user's state for one item. The server sends the played flag as "Played".
 */
@JsonClass(generateAdapter = true)
data class EmbyUserData(
    @Json(name = "UnplayedItemCount") val unplayedItemCount: Long?,
    @Json(name = "PlaybackPositionTicks") val playbackPositionTicks: Long?,
    @Json(name = "PlayCount") val playCount: Long?,
    @Json(name = "IsFavorite") val isFavorite: Boolean?,
    @Json(name = "Played") val isPlayed: Boolean?,
) {
    fun toEmbyUserData(): EmbyModel.EmbyUserData =
        EmbyModel.EmbyUserData(unplayedItemCount, playbackPositionTicks, playCount, isFavorite, isPlayed)
}
