/*
 * Holds one media entry as read from JSON and converts it into the app's MediaModel through
 * builders. Required id and title pass through directly. Nested actors, tags, user data and images
 * are read with null-tolerant calls, so absent sections become null lists or default values.
 */
package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import top.bravelix.app.iplay.model.ActorModel
import top.bravelix.app.iplay.model.ImageModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.MediaUserData

@JsonClass(generateAdapter = true)
data class iPlayMediaModel(
    @Json(name = "id") val id: String,
    @Json(name = "siteId") val siteId: String?,
    @Json(name = "parentId") val parentId: String?,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "duration") val duration: String?,
    @Json(name = "tags") val tags: List<iPlayTagModel>?,
    @Json(name = "image") val image: iPlayImageModel?,
    @Json(name = "actors") val actors: List<iPlayActorModel>?,
    @Json(name = "userData") val userData: iPlayUserDataModel?,
) {

    /**
     * When userData is missing, isFavorite becomes false and playbackPositionTicks becomes 0. The
     * backdrop URL fills both thumb and backdrop, and every item gets the type Movie.
     */
    fun toMediaModel(): MediaModel {
        return MediaModel.builder()
            .id(id)
            .title(title)
            .overview(description)
            .seriesId(parentId)
            .type("Movie")
            .duration(duration)
            .actors(actors?.map {
                // Each actor's avatar becomes the primary image of its own ImageModel. A null
                // actors list is passed on as null rather than as an empty list, and tags likewise
                // keep only their names.
                ActorModel.builder()
                    .id(it.id)
                    .name(it.name)
                    .description(it.description)
                    .image(ImageModel.builder()
                        .primary(it.avatar)
                        .build())
                    .build()
            })
            .genres(tags?.map { it.name })
            .userData(MediaUserData.builder()
                .isFavorite(userData?.favorite ?: false)
                .playbackPositionTicks(userData?.lastPlayTime ?: 0L)
                .build())
            .image(ImageModel.builder()
                .thumb(image?.backdrop)
                .primary(image?.primary)
                .backdrop(image?.backdrop)
                .logo(image?.logo)
                .build())
            .build()
    }

}
