/*
 * Lays out search results in a scrolling grid and reports how far the user has scrolled. An effect
 * tied to the grid state turns the last visible index into a flow and sends each new value on; the
 * caller decides whether that index is near enough to the end. A full-width spinner row is
 * appended while isLoadingMore is true.
 */
package top.bravelix.app.iplay.ex.ui.page.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.model.MediaModel

/**
 * Result cards in adaptive columns. The last visible index goes to onLoadMore as the list
 * scrolls, so the view model can fetch the next page near the end.
 */
@Composable
fun SearchResultGrid(
    media: List<MediaModel>,
    onMediaClick: (MediaModel) -> Unit,
    onLoadMore: (Int) -> Unit,
    isLoadingMore: Boolean,
    modifier: Modifier = Modifier
) {
    val gridState = rememberLazyGridState()
    // snapshotFlow emits only when the index changes, so small scrolls that keep the same last
    // item do not resend it. A null index, when nothing is visible, is skipped.
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { index -> if (index != null) onLoadMore(index) }
    }
    // Adaptive fits as many columns of at least 174 dp as it can, counting the 12 dp gaps. On a
    // 400 dp screen, 368 dp is left after padding, and (368 + 12) / (174 + 12) gives 2 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(174.dp),
        state = gridState,
        modifier = modifier,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // No keys: pages may repeat an item, and duplicate keys throw.
        items(media) { item ->
            MediaResultItem(media = item, onClick = { onMediaClick(item) })
        }
        if (isLoadingMore) {
            // maxLineSpan stretches the spinner across every column, so it sits on its own row.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}
