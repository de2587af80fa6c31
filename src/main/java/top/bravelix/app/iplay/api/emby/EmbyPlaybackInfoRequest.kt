/*
 * Request body carrying one required DeviceProfile, serialised under that capitalised key.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true
)
data class EmbyPlaybackInfoRequest(
    @Json(name = "DeviceProfile")
    val deviceProfile: EmbyDeviceProfile,
)
