package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One playable version of an item. The server sends its URLs relative to its API root.
 */
@JsonClass(generateAdapter = true)
data class EmbyMediaSource(
    @Json(name = "Id") val id: String?,
    @Json(name = "Container") val container: String?,
    @Json(name = "Name") val name: String?,
    @Json(name = "Path") val path: String?,
    @Json(name = "DirectStreamUrl") var directStreamUrl: String?,
    @Json(name = "TranscodingUrl") var transcodingUrl: String?,
    @Json(name = "MediaStreams") val mediaStreams: List<EmbyMediaStream>?,
) {
    /**
     * Prefixes relative URLs with baseUrl (given without a trailing slash); absolute ones stay.
     */
    fun buildUrl(baseUrl: String) {
        directStreamUrl = absolute(baseUrl, directStreamUrl)
        transcodingUrl = absolute(baseUrl, transcodingUrl)
        mediaStreams?.forEach { it.deliveryUrl = absolute(baseUrl, it.deliveryUrl) }
    }

    private fun absolute(baseUrl: String, url: String?): String? = when {
        url.isNullOrEmpty() -> url
        url.startsWith("http://") || url.startsWith("https://") -> url
        url.startsWith("/") -> baseUrl + url
        else -> "$baseUrl/$url"
    }
}
