/*
 * Draws the grid cell at an index as a titled media card for that list item.
 */
package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import top.bravelix.app.iplay.model.MediaModel

/**
 * Item content for [LazyGridScope.items] that shows each media as a `MediaGridCard`.
 */
internal class MediaGridItem(
    private val items: List<Any?>,
    private val onMediaClick: (MediaModel) -> Unit,
    private val useArtworkCardColors: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws unless the item is a MediaModel, including when it is null.
        val item = items[index] as MediaModel
        // Reading the state here recomposes the card when the colour choice changes.
        MediaGridCard(
            media = item,
            onClick = { onMediaClick(item) },
            showTitle = true,
            surfaceColors = useArtworkCardColors.value,
        )
    }
}
