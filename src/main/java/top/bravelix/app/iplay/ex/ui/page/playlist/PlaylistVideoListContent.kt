/*
 * Renders the videos of one playlist as a card list, with a spinner while loading and an empty
 * state when there are none. It holds no state of its own: selection is read from the given
 * SelectionManager, and clicks, long presses and moves go back through the callbacks, so the
 * caller owns the order and the selection. The caller also owns listState, so the scroll position
 * lasts as long as the caller keeps that state.
 */
package top.bravelix.app.iplay.ex.ui.page.playlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.ex.ui.page.cards.VideoCard
import top.bravelix.app.iplay.ex.ui.page.selection.SelectionManager
import top.bravelix.app.iplay.ex.ui.page.states.EmptyState

/**
 * The playlist's videos in order; in reorder mode each row gets up and down buttons.
 */
@Composable
fun PlaylistVideoListContent(
    videos: List<PlaylistVideoItem>,
    isLoading: Boolean,
    selectionManager: SelectionManager<PlaylistVideoItem, Int>,
    isReorderMode: Boolean,
    onItemClick: (PlaylistVideoItem) -> Unit,
    onItemToggle: (PlaylistVideoItem) -> Unit,
    onReorder: (Int, Int) -> Unit,
    listState: LazyListState,
    modifier: Modifier = Modifier,
) {
    Box(modifier.fillMaxSize()) {
        // Loading is checked first, so the spinner wins even if a list is still passed in.
        when {
            isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            videos.isEmpty() -> EmptyState(icon = Icons.Filled.PlaylistPlay, title = "Empty playlist", message = "Add videos from a folder's list")
            else -> LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(8.dp)) {
                // Keys are the playlist entry ids rather than the video's, so each row has the
                // unique key LazyColumn needs and follows its entry when moved.
                itemsIndexed(videos, key = { _, item -> item.playlistItem.id }) { index, item ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A tap on the card or on its thumbnail opens the item; a long press
                        // toggles its selection instead.
                        VideoCard(
                            video = item.video,
                            onClick = { onItemClick(item) },
                            modifier = Modifier.weight(1f),
                            isSelected = selectionManager.isSelected(item),
                            onLongClick = { onItemToggle(item) },
                            onThumbnailClick = { onItemClick(item) },
                        )
                        if (isReorderMode) {
                            // Each move is by one place, and the end buttons are disabled so the
                            // target stays in range. With three items, row 0 cannot move up and
                            // row 2 (lastIndex) cannot move down, so onReorder only gets targets 0
                            // to 2.
                            IconButton(onClick = { onReorder(index, index - 1) }, enabled = index > 0) {
                                Icon(Icons.Filled.KeyboardArrowUp, contentDescription = "Move up")
                            }
                            IconButton(onClick = { onReorder(index, index + 1) }, enabled = index < videos.lastIndex) {
                                Icon(Icons.Filled.KeyboardArrowDown, contentDescription = "Move down")
                            }
                        }
                    }
                }
            }
        }
    }
}
