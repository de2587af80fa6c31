/*
 * Copies the fields a screen needs from a MediaModel into a flat, immutable data class whose
 * equality compares every field by value. The factory also resolves nested image and user data
 * into single nullable or defaulted values.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import top.bravelix.app.iplay.model.MediaModel

/**
 * 稳定的媒体模型包装
 */
data class StableMediaModel(
    val id: String,
    val name: String?,
    val overview: String?,
    val indexNumber: Int?,
    val duration: String?,
    val airDate: String?,
    val productionYear: String?,
    val imageBackdrop: String?,
    val imagePrimary: String?,
    val playbackPositionTicks: Long?,
    val isFavorite: Boolean
) {
    companion object {
        /**
         * For type "Movie" imageBackdrop takes the backdrop image, and for any other type (e.g.
         * "Episode") it takes the primary image, so both image fields can hold the same value. A
         * missing userData gives a null position and isFavorite false.
         */
        fun from(media: MediaModel): StableMediaModel = StableMediaModel(
            id = media.id,
            name = media.name,
            overview = media.overview,
            indexNumber = media.indexNumber,
            duration = media.duration,
            airDate = media.airDate,
            productionYear = media.productionYear,
            imageBackdrop = if (media.type.equals("Movie")) media.image?.backdrop else media.image?.primary,
            imagePrimary = media.image?.primary,
            playbackPositionTicks = media.userData?.playbackPositionTicks,
            isFavorite = media.userData?.isFavorite ?: false
        )
    }
}
