/*
 * Models one direct play entry: Container and Type are required strings, while both codec fields
 * are optional and default to null.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbyDirectPlayProfile(
    @Json(name = "Container") val container: String,
    @Json(name = "Type") val type: String,
    @Json(name = "VideoCodec") val videoCodec: String? = null,
    @Json(name = "AudioCodec") val audioCodec: String? = null,
)
