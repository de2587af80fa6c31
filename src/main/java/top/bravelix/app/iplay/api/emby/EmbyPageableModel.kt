/*
 * Holds one page of Emby results: the items, the total record count and the start offset, which
 * defaults to 0.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmbyPageableModel<T>(
    @Json(name = "Items") val items: List<T>,
    @Json(name = "TotalRecordCount") val totalRecordCount: Int,
    @Json(name = "StartIndex") val startIndex: Int = 0
)
