package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A video, audio or subtitle track of a media source. External tracks come with a DeliveryUrl.
 */
@JsonClass(generateAdapter = true)
data class EmbyMediaStream(
    @Json(name = "Codec") val codec: String?,
    @Json(name = "Language") val language: String?,
    @Json(name = "DisplayTitle") val displayTitle: String?,
    @Json(name = "DisplayLanguage") val displayLanguage: String?,
    @Json(name = "IsInterlaced") val isInterlaced: Boolean?,
    @Json(name = "IsDefault") val isDefault: Boolean?,
    @Json(name = "IsForced") val isForced: Boolean?,
    @Json(name = "IsHearingImpaired") val isHearingImpaired: Boolean?,
    @Json(name = "Type") val type: String?,
    @Json(name = "DeliveryMethod") val deliveryMethod: String?,
    @Json(name = "DeliveryUrl") var deliveryUrl: String?,
    @Json(name = "IsExternal") val isExternal: Boolean?,
    @Json(name = "Path") val path: String?,
)
