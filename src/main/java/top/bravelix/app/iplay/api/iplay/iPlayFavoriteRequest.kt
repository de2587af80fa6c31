package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request body for marking media as favorite
 */
@JsonClass(generateAdapter = true)
data class iPlayFavoriteRequest(
    @Json(name = "mediaId")
    val mediaId: String,
    @Json(name = "favorite")
    val favorite: Boolean
)
