/*
 * Renders the video at a list index as a VideoCard. Tapping the card plays that video with the
 * "search" source tag.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.ui.page.cards.VideoCard
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

internal class VideoListItem(private val items: List<Video>, private val context: Context) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within `items`. The list and context are fixed at construction, so a
        // changed list needs a new instance.
        val video = items[index]
        VideoCard(
            video = video,
            onClick = {
                MediaUtils.playFile(video, context, "search")
            },
            Modifier,
            false,
            {},
            false,
            null,
        ) {}
    }
}
