/*
 * Jackson-mapped script entry with a URL that defaults to empty and an optional integrity value;
 * unknown JSON fields are ignored.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourceScript(
    @JsonProperty("url")
    var url: String = "",
    @JsonProperty("integrity")
    var integrity: String? = null
)
