/*
 * Holds image URLs read from JSON and converts them into the app's ImageModel.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import top.bravelix.app.iplay.model.ImageModel

/**
 * Unknown keys are ignored, and any missing field stays null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourceImage(
    @JsonProperty("primary") var primary: String? = null,
    @JsonProperty("backdrop") var backdrop: String? = null,
    @JsonProperty("backdrops") var backdrops: List<String>? = null,
    @JsonProperty("thumb") var thumb: String? = null,
    @JsonProperty("logo") var logo: String? = null
) {
    /**
     * Passes each of the five fields, nulls included, to the ImageModel builder setter of the same
     * name.
     */
    fun toImageModel(): ImageModel {
        return ImageModel.builder()
            .primary(primary)
            .backdrop(backdrop)
            .backdrops(backdrops)
            .thumb(thumb)
            .logo(logo)
            .build()
    }
}
