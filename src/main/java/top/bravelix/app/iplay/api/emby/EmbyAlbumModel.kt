package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import top.bravelix.app.iplay.model.ImageModel

/**
 * A library view. primary holds the image tag as the server sends it, or a full URL once converted.
 */
@JsonClass(generateAdapter = true)
data class EmbyAlbumModel(
    @Json(name = "Id") val id: String?,
    @Json(name = "Primary") val primary: String?,
    @Json(name = "Name") val name: String?,
    @Json(name = "CollectionType") val collectionType: String?,
) {
    val image: ImageModel?
        get() = primary?.let { ImageModel.builder().primary(it).build() }
}
