/*
 * Reads a Jellyfin or Emby item from JSON and turns it into the app's MediaModel. The order of
 * calls matters. A repository first calls buildImage with the server's base URL, which fills the
 * transient image and actorImages from the item's image tags. Only then should it call
 * toMediaModel, which copies both into the result. If toMediaModel runs first, the item and its
 * actors carry no images. Because name is a var, callers can tidy it, for example by trimming,
 * before converting.
 */
package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.model.ActorModel
import top.bravelix.app.iplay.model.ImageModel
import top.bravelix.app.iplay.model.ImageType
import top.bravelix.app.iplay.model.MediaModel

/**
 * An item as Emby and Jellyfin send it. Image URLs are not sent; buildImage makes them from the tags.
 */
@JsonClass(generateAdapter = true)
data class EmbyMediaModel(
    @Json(name = "Id") val id: String?,
    @Json(name = "Name") var name: String?,
    @Json(name = "Overview") val overview: String?,
    @Json(name = "ProductionYear") val productionYear: String?,
    @Json(name = "EndDate") val endDate: String?,
    @Json(name = "Type") val type: String?,
    @Json(name = "SeriesId") val seriesId: String?,
    @Json(name = "SeriesName") val seriesName: String?,
    @Json(name = "SeasonId") val seasonId: String?,
    @Json(name = "SeasonName") val seasonName: String?,
    @Json(name = "IndexNumber") val indexNumber: Int?,
    @Json(name = "ParentIndexNumber") val parentIndexNumber: Int?,
    @Json(name = "DateCreated") val dateCreated: String?,
    @Json(name = "Genres") val genres: List<String>?,
    @Json(name = "People") val actors: List<EmbyActorModel>?,
    @Json(name = "UserData") val userData: EmbyUserData?,
    @Json(name = "ImageTags") val imageTags: EmbyImageTag?,
    @Json(name = "LayoutType") val layoutType: MediaLayoutType?,
    @Json(name = "BackdropImageTags") val backdropTags: List<String>?,
    @Json(name = "RunTimeTicks") val runTimeTicks: Long?,
    @Json(name = "PrimaryImageAspectRatio") val primaryImageAspectRatio: Float?,
    @Json(name = "CommunityRating") val communityRating: Float?,
    @Json(name = "PrimaryImageItemId") val primaryImageItemId: String?,
    @Json(name = "PrimaryImageTag") val primaryImageTag: String?,
) {
    /**
     * Stays null until buildImage sets it. The transient marker keeps Moshi from reading or
     * writing it.
     */
    @Transient
    var image: ImageModel? = null

    /**
     * Maps each actor id to that actor's primary image URL. It is filled by buildImage and read by
     * toMediaModel, and stays empty until buildImage runs.
     */
    @Transient
    private var actorImages: Map<String, String> = emptyMap()

    /**
     * Emby serves images under "emby/", Jellyfin at the root. Items without a primary tag of their
     * own (episodes, seasons) use the one of the item named by PrimaryImageItemId.
     */
    fun buildImage(baseUrl: String, type: ImageType = ImageType.Emby) {
        val root = baseUrl.removeSuffix("/") + if (type == ImageType.Emby) "/emby" else ""
        // Answers null when either the item id or the tag is missing. For id "42", kind "Primary"
        // and tag "abc" it gives root + "/Items/42/Images/Primary?tag=abc".
        fun url(itemId: String?, kind: String, tag: String?) =
            if (itemId == null || tag == null) null else "$root/Items/$itemId/Images/$kind?tag=$tag"
        // The primary image comes from the item's own tag first, then from PrimaryImageItemId's.
        // The backdrops list takes each URL's index from the tag's position in the list, so the
        // first tag gives "Backdrop/0", the same URL as backdrop. A null tag list leaves backdrops
        // null.
        image = ImageModel.builder()
            .primary(url(id, "Primary", imageTags?.primary) ?: url(primaryImageItemId, "Primary", primaryImageTag))
            .thumb(url(id, "Thumb", imageTags?.thumb))
            .backdrop(url(id, "Backdrop/0", backdropTags?.firstOrNull()))
            .backdrops(backdropTags?.mapIndexedNotNull { i, tag -> url(id, "Backdrop/$i", tag) })
            .build()
        // Actors without an id or a primary tag are left out. The id is non-null here because url
        // only answers for a non-null id. If two actors share an id, toMap keeps the later one.
        actorImages = actors.orEmpty().mapNotNull { actor ->
            url(actor.id, "Primary", actor.primaryImageTag)?.let { actor.id!! to it }
        }.toMap()
    }

    /**
     * The duration is sent in seconds; 10,000,000 ticks make one second.
     */
    fun toMediaModel(): MediaModel {
        // Whole seconds by integer division, so 54,005,000,000 ticks become "5400" and the
        // fraction is dropped. A missing rating becomes 0.
        return MediaModel.builder()
            .id(id)
            .title(name)
            .type(type)
            .overview(overview)
            .duration(runTimeTicks?.let { (it / EmbyModel.EmbyPlaybackData.kIPLXSecond2TickScale).toString() })
            .seriesId(seriesId)
            .seriesName(seriesName)
            .seasonId(seasonId)
            .seasonName(seasonName)
            .indexNumber(indexNumber)
            .parentIndexNumber(parentIndexNumber)
            .dateCreated(dateCreated)
            .productionYear(productionYear)
            .genres(genres)
            .actors(actors?.map {
                // An actor missing from actorImages, including one with a null id, gets a null
                // image.
                ActorModel.builder()
                    .id(it.id)
                    .name(it.name)
                    .role(it.role)
                    .image(actorImages[it.id]?.let { url -> ImageModel.builder().primary(url).build() })
                    .build()
            })
            .image(image)
            .userData(userData?.toEmbyUserData()?.toUserDataModel())
            .layoutType(layoutType)
            .communityRating(communityRating ?: 0F)
            .build()
    }
}
