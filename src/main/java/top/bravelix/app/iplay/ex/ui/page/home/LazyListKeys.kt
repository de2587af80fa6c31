package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.model.MediaModel

/**
 * LazyList Key Generation Utility
 */
object LazyListKeys {
    
    /**
     * Generates a unique key for a media item in LazyRow/LazyList
     * Uses the format: {mediaId}_{mediaTitle}_{index}
     */
    fun mediaKey(media: MediaModel, index: Int): String {
        // The index is appended because Compose requires keys to be unique within one lazy list,
        // and ids may repeat. Example: id 42, title Foo, index 3 gives "42_Foo_3".
        return "${media.id}_${media.title}_${index}"
    }
    
    /**
     * Generates a unique key for an album collection in LazyList
     * Uses the format: {albumId}_{index} or {title}_{index} if the album id is missing
     */
    fun albumCollectionKey(collection: EmbyModel.EmbyAlbumMediaModel<MediaModel>, index: Int): String {
        // The title is used when the album or its id is null. The index keeps keys apart when
        // titles repeat.
        val albumId = collection.album?.id ?: collection.title
        return "${albumId}_${index}"
    }
    
    /**
     * Generates a unique key for carousel items
     * Uses the format: carousel_{mediaId}_{index}
     */
    fun carouselKey(media: MediaModel, index: Int): String {
        // The prefix keeps these keys distinct from recommendation keys for the same media and
        // index.
        return "carousel_${media.id}_${index}"
    }
    
    /**
     * Generates a unique key for recommendation items
     * Uses the format: recommendation_{mediaId}_{index}
     */
    fun recommendationKey(media: MediaModel, index: Int): String {
        return "recommendation_${media.id}_${index}"
    }
}
