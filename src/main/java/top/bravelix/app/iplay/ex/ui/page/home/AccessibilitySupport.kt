package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel

/**
 * Accessibility support utilities
 */
object AccessibilitySupport {
    
    /**
     * Get content description for media items
     */
    fun getMediaContentDescription(media: MediaModel): String {
        // Nulls fall back to placeholders so the spoken text never contains "null".
        val type = media.type ?: "media"
        val title = media.title ?: "Unknown title"
        return "$type: $title. Double tap to open."
    }
    
    /**
     * Get content description for album items
     */
    fun getAlbumContentDescription(album: AlbumModel): String {
        // Same fallback rule for a missing album title.
        val title = album.title ?: "Unknown album"
        return "Album: $title. Double tap to open."
    }
}
