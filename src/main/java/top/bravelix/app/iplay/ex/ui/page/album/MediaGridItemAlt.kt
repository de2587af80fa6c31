/*
 * Draws the grid cell at an index as an untitled media card for that list item.
 */
package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import top.bravelix.app.iplay.model.MediaModel

/**
 * Item content for [LazyGridScope.items] that shows each media as a `MediaGridCard`
 * without its title.
 */
internal class MediaGridItemAlt(
    private val items: List<Any?>,
    private val onMediaClick: (MediaModel) -> Unit,
    private val useArtworkCardColors: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // A non-MediaModel item, null included, makes this cast throw.
        val item = items[index] as MediaModel
        // The click lambda captures this item, so a tap reports the media shown in this cell.
        MediaGridCard(
            media = item,
            onClick = { onMediaClick(item) },
            showTitle = false,
            surfaceColors = useArtworkCardColors.value,
        )
    }
}
