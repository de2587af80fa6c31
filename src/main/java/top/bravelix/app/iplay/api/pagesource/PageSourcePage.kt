/*
 * Describes one page as an optional url paired with a handler string.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored; a missing handler keeps its non-null empty default, so callers get a
 * String rather than null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourcePage(
    @JsonProperty("url")
    var url: String? = null,
    @JsonProperty("handler")
    var handler: String = "",
)
