/*
 * Maps a JSON object of media items plus an optional nextPageToken string.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped; absent keys leave an empty items list and a null token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourceMediaListResult(
    @JsonProperty("items")
    var items: List<PageSourceMedia> = emptyList(),
    @JsonProperty("nextPageToken")
    var nextPageToken: String? = null,
)
