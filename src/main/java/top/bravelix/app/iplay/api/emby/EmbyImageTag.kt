/*
 * Holds an item's Primary and Thumb image tag strings, either of which may be null.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbyImageTag(
        @Json(name = "Primary")
        val primary: String?,

        @Json(name = "Thumb")
        val thumb: String?
)
