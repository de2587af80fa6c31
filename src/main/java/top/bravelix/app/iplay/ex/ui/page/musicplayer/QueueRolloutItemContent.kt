/*
 * Draws one queue row for a lazy-list index, marking the row as current and sending its click to
 * onPlayIndex with that index.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class QueueRolloutItemContent(
    private val items: List<AudioTrack>,
    private val currentTrackIndex: Int,
    private val onPlayIndex: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws.
        val track = items[index]
        // The current row is matched by position, not by track. If the same track is queued at 1
        // and 3 and currentTrackIndex is 3, only row 3 is marked.
        val isCurrent = index == currentTrackIndex
        QueueTrackRow(
            track = track,
            isCurrent = isCurrent,
            // Keep the same click callback while the handler and index are unchanged.
            onClick = remember(onPlayIndex, index) { { onPlayIndex(index) } },
        )
    }
}
