/*
 * Immutable snapshot of an album collection for Compose, converted from a nullable Emby album
 * model.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.runtime.Immutable

import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.model.MediaModel

@Immutable
data class StableAlbumCollection(
    val id: String,
    val title: String,
    val layout: String,
    val medias: List<StableMediaModel>
) {
    companion object {
        /**
         * Each field falls back: id to the title, title to the album title, layout to "Poster",
         * and medias to an empty list; with no album and no title the id is empty.
         */
        fun from(collection: EmbyModel.EmbyAlbumMediaModel<MediaModel>): StableAlbumCollection {
            return StableAlbumCollection(
                id = collection.album?.id ?: collection.title.orEmpty(),
                title = collection.title ?: collection.album?.title.orEmpty(),
                layout = collection.layout?.name ?: "Poster",
                medias = collection.medias?.map(StableMediaModel::from).orEmpty()
            )
        }
    }
}
