/*
 * Carries home-screen data parsed from JSON: recommendation and resume media lists, albums, and
 * media lists keyed by string.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every field is nullable, so an absent key stays null rather than becoming an empty list or map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourceHomeResult(
    @JsonProperty("recommendations") var recommendations: List<PageSourceMedia>? = null,
    @JsonProperty("resume") var resume: List<PageSourceMedia>? = null,
    @JsonProperty("albums") var albums: List<PageSourceAlbum>? = null,
    @JsonProperty("albumMedias") var albumMedias: Map<String, List<PageSourceMedia>>? = null
)
