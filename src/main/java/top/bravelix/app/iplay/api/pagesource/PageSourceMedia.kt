/*
 * Holds one media item as read from a page-source JSON payload and converts it into the app's
 * MediaModel. Jackson fills the mutable properties by their JSON names, and every property has a
 * default, so a missing key leaves that field at its default instead of failing. toMediaModel
 * copies the fields across, converts nested actors, image and user data through their own
 * converters, and supplies fallbacks for a few absent values.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.model.MediaModel

/**
 * Unknown JSON keys are skipped, so extra fields in the payload do not make deserialization throw.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourceMedia(
    @JsonProperty("id")
    var id: String = "",
    @JsonProperty("title")
    var title: String = "",
    @JsonProperty("type")
    var type: String? = null,
    @JsonProperty("overview")
    var overview: String? = null,
    @JsonProperty("duration")
    var duration: String? = null,
    @JsonProperty("seriesId")
    var seriesId: String? = null,
    @JsonProperty("seriesName")
    var seriesName: String? = null,
    @JsonProperty("seasonId")
    var seasonId: String? = null,
    @JsonProperty("seasonName")
    var seasonName: String? = null,
    @JsonProperty("indexNumber")
    var indexNumber: Int? = null,
    @JsonProperty("parentIndexNumber")
    var parentIndexNumber: Int? = null,
    @JsonProperty("dateCreated")
    var dateCreated: String? = null,
    @JsonProperty("airDate")
    var airDate: String? = null,
    @JsonProperty("productionYear")
    var productionYear: String? = null,
    @JsonProperty("genres")
    var genres: List<String>? = null,
    @JsonProperty("actors")
    var actors: List<PageSourceActor>? = null,
    @JsonProperty("image")
    var image: PageSourceImage? = null,
    @JsonProperty("userData")
    var userData: PageSourceUserData? = null,
    @JsonProperty("layoutType")
    var layoutType: Int? = null,

    @JsonProperty("providerIds")
    var providerIds: Map<String, String>? = null,

    @JsonProperty("communityRating")
    var communityRating: Float? = null,

    @JsonProperty("layout")
    var layout: Map<String, String>? = null,
) {
    // A null type becomes "Movie", null actors become an empty list, and a null rating becomes 0;
    // every other null is passed through unchanged.
    fun toMediaModel(): MediaModel {
        return MediaModel.builder()
            .id(id)
            .title(title)
            .type(
                type ?: "Movie"
            )
            .overview(overview)
            .duration(duration)
            .seriesId(seriesId)
            .seriesName(seriesName)
            .seasonId(seasonId)
            .seasonName(seasonName)
            .indexNumber(indexNumber)
            .parentIndexNumber(parentIndexNumber)
            .dateCreated(dateCreated)
            .airDate(airDate)
            .productionYear(productionYear)
            .genres(genres)
            .actors(
                actors?.map { it.toActorModel() } ?: listOf()
            )
            .image(image?.toImageModel())
            .userData(
                userData?.toMediaUserData()
            )
            .layoutType(
                layoutType?.let {
                    // layoutType is treated as an ordinal into MediaLayoutType, and getOrNull
                    // turns an out-of-range number into null rather than throwing; for example,
                    // with three constants, a value of 3 or -1 yields null.
                    MediaLayoutType.values().getOrNull(it)
                }
            )
            .providerIds(providerIds)
            .communityRating(
                communityRating ?: 0F
            )
            .layout(layout)
            .build()
    }
}
