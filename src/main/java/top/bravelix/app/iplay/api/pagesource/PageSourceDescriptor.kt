/*
 * Holds a page source's description as read from JSON by Jackson: identity, display details, an
 * optional base URL, a script block and optional pages.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored; a missing id, name or version becomes an empty string, and a missing
 * script becomes an empty PageSourceScript.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourceDescriptor(
    @JsonProperty("id") var id: String = "",
    @JsonProperty("name") var name: String = "",
    @JsonProperty("version") var version: String = "",
    @JsonProperty("language") var language: String? = null,
    @JsonProperty("icon") var icon: String? = null,
    @JsonProperty("baseUrl") var baseUrl: String? = null,
    @JsonProperty("script") var script: PageSourceScript = PageSourceScript(),
    @JsonProperty("pages") var pages: PageSourcePages? = null
)
