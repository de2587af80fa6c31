/*
 * A data class that groups a title, a layout type, an album and a list of media items into one
 * value. A fluent Builder is the other way to make one. Every field is nullable, and the builder
 * leaves any field not set as null.
 */
package top.bravelix.app.iplay.api.emby

import top.bravelix.app.iplay.common.model.IMediaModel
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.model.AlbumModel

data class EmbyAlbumMediaModel<T: IMediaModel>(
    val title: String?,
    val layout: MediaLayoutType?,
    val album: AlbumModel?,
    val medias: List<T>?
) {
    class Builder<T: IMediaModel> {
        private var title: String? = null
        private var layout: MediaLayoutType? = null
        private var album: AlbumModel? = null
        private var medias: List<T>? = null

        fun title(title: String?) = apply { this.title = title }

        fun layout(layout: MediaLayoutType?) = apply { this.layout = layout }

        fun album(album: AlbumModel?) = apply { this.album = album }

        fun medias(medias: List<T>?) = apply { this.medias = medias }

        fun build() = EmbyAlbumMediaModel(
            title, layout, album, medias
        )
    }

    companion object {
        @JvmStatic
        fun <T: IMediaModel> builder() = Builder<T>()
    }
}
