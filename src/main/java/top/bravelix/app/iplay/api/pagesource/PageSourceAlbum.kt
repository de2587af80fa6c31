/*
 * Holds an album as Jackson reads it from PageSource data and converts it to AlbumModel.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import top.bravelix.app.iplay.model.AlbumModel

@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourceAlbum(
    @JsonProperty("id") var id: String = "",
    @JsonProperty("title") var title: String = "",
    @JsonProperty("type") var type: String? = null,
    @JsonProperty("backdrop") var backdrop: String? = null,
) {
    /**
     * A missing id or title becomes an empty string, and a missing type becomes "Collection", so
     * JSON with no type yields type "Collection".
     */
    fun toAlbumModel(): AlbumModel {
        return AlbumModel.builder()
            .id(id)
            .title(title)
            .type(type ?: "Collection")
            .backdrop(backdrop)
            .build()
    }
}
