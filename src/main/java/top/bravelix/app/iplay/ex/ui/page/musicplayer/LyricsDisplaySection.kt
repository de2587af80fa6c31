/*
 * Renders the player's lyric strip from the caller's lines, current index, presence flag and tap
 * callback. When there is nothing to show, it draws a centred notice and returns early. Otherwise
 * a remembered list state is scrolled by an effect keyed on the index and the list, and each row
 * is styled by comparing its own position with that index. Taps only pass the row index back, so
 * the highlight moves only when the caller supplies a new index.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * A short strip of lyric lines that keeps the current line at its top and highlights it. Tapping
 * a line reports its index. Without lyrics a single muted notice is shown.
 */
@Composable
fun LyricsDisplaySection(
    lyrics: List<LyricLine>,
    currentLyricIndex: Int,
    hasLyrics: Boolean,
    onLyricClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Both conditions must hold. If the flag says lyrics exist but the list is empty, this falls
    // through to an empty list rather than the notice. If the list has lines, they are shown
    // whatever the flag says.
    if (!hasLyrics && lyrics.isEmpty()) {
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            Text(
                text = "No lyrics",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        return
    }

    // Remembered so the scroll position survives recomposition; only the effect below moves it.
    val listState = rememberLazyListState()
    // -1 (before the first line) keeps the list at its start.
    LaunchedEffect(currentLyricIndex, lyrics) {
        // Needed because coerceIn(0, -1) on an empty list would throw. A new index or list cancels
        // a running scroll and starts a fresh one.
        if (lyrics.isNotEmpty()) {
            // With 10 lines, an index of 12 scrolls to item 9.
            listState.animateScrollToItem(currentLyricIndex.coerceIn(0, lyrics.lastIndex))
        }
    }

    LazyColumn(modifier = modifier, state = listState) {
        itemsIndexed(lyrics) { index, line ->
            val isCurrent = index == currentLyricIndex
            // An index of -1 or past the end matches no row, so nothing is highlighted even though
            // the list is scrolled to an end.
            Text(
                text = line.text,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal,
                color = if (isCurrent) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onLyricClick(index) }
                    .padding(vertical = 3.dp)
            )
        }
    }
}
