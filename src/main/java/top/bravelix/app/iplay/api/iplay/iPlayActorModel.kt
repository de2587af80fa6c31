/*
 * Holds an actor record from the iPlay API, where id and name are required and the rest may be
 * null, and Moshi generates its JSON adapter.
 */
package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class iPlayActorModel(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String?,
    @Json(name = "sex") val sex: String?,
    @Json(name = "avatar") val avatar: String?
)
