/*
 * Holds the image references of one media item, and Moshi maps each JSON key to a nullable string.
 */
package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class iPlayImageModel(
    @Json(name = "backdrop") val backdrop: String?,
    @Json(name = "primary") val primary: String?,
    @Json(name = "logo") val logo: String?,
)
