/*
 * Immutable snapshot of a media item for Compose, flattened from a MediaModel.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.runtime.Immutable

import top.bravelix.app.iplay.model.MediaModel

@Immutable
data class StableMediaModel(
    val id: String,
    val title: String,
    val type: String,
    val overview: String?,
    val backdropUrl: String?,
    val posterUrl: String?
) {
    companion object {
        /**
         * Null id, title and type become empty strings; overview stays nullable, and the backdrop
         * and poster URLs come from the image's backdrop and primary, both null without an image.
         */
        fun from(media: MediaModel): StableMediaModel {
            return StableMediaModel(
                id = media.id.orEmpty(),
                title = media.title.orEmpty(),
                type = media.type.orEmpty(),
                overview = media.overview,
                backdropUrl = media.image?.backdrop,
                posterUrl = media.image?.primary
            )
        }
    }
}
