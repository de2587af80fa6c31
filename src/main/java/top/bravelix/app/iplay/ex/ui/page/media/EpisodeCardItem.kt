/*
 * Renders one episode row: it picks the model by index, marks it active when its id matches the
 * current episode, and hands EpisodeCard a remembered click action.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Brush

import top.bravelix.app.iplay.model.MediaModel

@Composable
internal fun LazyItemScope.EpisodeCardItem(
    index: Int,
    items: List<MediaModel>,
    currentEpisode: MediaModel?,
    onEpisodeClick: (MediaModel) -> Unit,
    bgBrush: Brush,
    useArtworkCardColors: Boolean,
) {
    val item = items[index]
    // With no current episode the left side is null, so the card is active only if item.id is also
    // null.
    val isActive = currentEpisode?.id == item.id
    // Reuse the click handler while the callback and the item stay the same
    val onClick = remember(onEpisodeClick, item) { EpisodeClickAction(onEpisodeClick, item) }
    EpisodeCard(
        item,
        isActive = isActive,
        onClick = onClick,
        bgBrush = bgBrush,
        useArtworkCardColors = useArtworkCardColors,
    )
}
