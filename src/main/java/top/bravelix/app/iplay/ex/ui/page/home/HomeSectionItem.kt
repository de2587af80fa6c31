/*
 * Models one home-section entry as either a single video or a playlist summary, both carrying a
 * timestamp so that mixed entries can be ordered together.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.ex.database.entities.PlaylistEntity
import top.bravelix.app.iplay.ex.domain.media.model.Video

sealed class HomeSectionItem {
    abstract val timestamp: Long

    data class VideoItem(
        val video: Video,
        override val timestamp: Long
    ) : HomeSectionItem()

    data class PlaylistItem(
        val playlist: PlaylistEntity,
        val videoCount: Int,
        val mostRecentVideoPath: String,
        override val timestamp: Long
    ) : HomeSectionItem()
}
