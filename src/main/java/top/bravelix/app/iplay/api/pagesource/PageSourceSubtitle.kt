/*
 * Jackson-mapped subtitle entry with an optional title and language and a url that defaults to
 * empty; unknown JSON fields are ignored.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourceSubtitle(
    @JsonProperty("title")
    var title: String? = null,
    @JsonProperty("url")
    var url: String = "",
    @JsonProperty("language")
    var language: String? = null
)
