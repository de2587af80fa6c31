/*
 * Renders one season row as a MediaCard with a remembered click action that reports the season
 * through onEpisodeClick; unlike episode rows, it shows no active state.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Brush

import top.bravelix.app.iplay.model.MediaModel

@Composable
internal fun LazyItemScope.SeasonCardItem(
    index: Int,
    items: List<MediaModel>,
    onEpisodeClick: (MediaModel) -> Unit,
    bgBrush: Brush,
    useArtworkCardColors: Boolean,
) {
    // An index outside items throws here.
    val item = items[index]
    // Reuse the click handler while the callback and the item stay the same
    val onClick = remember(onEpisodeClick, item) { SeasonClickAction(onEpisodeClick, item) }
    MediaCard(item, onClick = onClick, bgBrush = bgBrush, useArtworkCardColors = useArtworkCardColors)
}
