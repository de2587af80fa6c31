/*
 * Maps a JSON object whose named keys each hold one optional PageSourcePage, one per screen such
 * as home, search, detail or playback. Each entry is read with the same url and handler shape.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Extra JSON keys are dropped, and any page key left out of the JSON stays null, so code reading a
 * page must check for null before using its url or handler.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourcePages(
    @JsonProperty("home")
    var home: PageSourcePage? = null,
    @JsonProperty("resume")
    var resume: PageSourcePage? = null,
    @JsonProperty("favorites")
    var favorites: PageSourcePage? = null,
    @JsonProperty("mark")
    var mark: PageSourcePage? = null,
    @JsonProperty("collections")
    var collections: PageSourcePage? = null,
    @JsonProperty("collectionItems")
    var collectionItems: PageSourcePage? = null,
    @JsonProperty("search")
    var search: PageSourcePage? = null,
    @JsonProperty("detail")
    var detail: PageSourcePage? = null,
    @JsonProperty("related")
    var related: PageSourcePage? = null,
    @JsonProperty("seasons")
    var seasons: PageSourcePage? = null,
    @JsonProperty("episodes")
    var episodes: PageSourcePage? = null,
    @JsonProperty("playback")
    var playback: PageSourcePage? = null,
)
