/*
 * Holds one actor as Jackson reads it from PageSource data, with every field allowed to be null,
 * and maps it onto ActorModel.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import top.bravelix.app.iplay.model.ActorModel

@JsonIgnoreProperties(ignoreUnknown = true)
data class PageSourceActor(
    @JsonProperty("id") var id: String? = null,
    @JsonProperty("name") var name: String? = null,
    @JsonProperty("image") var image: PageSourceImage? = null,
    @JsonProperty("role") var role: String? = null,
    @JsonProperty("overview") var overview: String? = null,
) {
    /**
     * The overview field becomes the model's description, and a null image stays null rather than
     * being converted.
     */
    fun toActorModel(): ActorModel {
        return ActorModel.builder()
            .id(id)
            .name(name)
            .image(image?.toImageModel())
            .role(role)
            .description(overview)
            .build()
    }
}
