/*
 * Renders the similar-titles part of a media page in one of three states, chosen from the flags
 * passed in: loading, error or list. Loading wins over an error, and an error wins over the list,
 * so any list passed in is hidden while a load runs or after one fails. Cards draw with the brush
 * from LocalPageStyle, and artworkCardColors is passed through as their card style.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.ex.ui.page.LocalPageStyle
import top.bravelix.app.iplay.model.MediaModel

/**
 * A row of titles like a movie. A spinner shows while loading, the error with a retry button when
 * loading failed; an empty result leaves the section out.
 */
@Composable
fun SimilarSection(
    similarMedia: List<MediaModel>,
    isLoading: Boolean,
    error: String?,
    onMediaClick: (MediaModel) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    artworkCardColors: Boolean = false,
) {
    // The section, title included, is skipped only when loading has ended, there is no error and
    // the list is empty. An empty list while loading still shows the title and the spinner.
    if (!isLoading && error == null && similarMedia.isEmpty()) return
    // Read once from the composition local and handed to every card.
    val bgBrush = LocalPageStyle.current.bgBrush
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "Similar",
            modifier = Modifier.padding(horizontal = 16.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        when {
            isLoading -> Box(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }

            // Reached only when isLoading is false, and error is smart-cast to String because this
            // branch checked it is not null.
            error != null -> Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton(onClick = onRetry) { Text("Retry") }
            }

            else -> LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
            ) {
                // No key is given, so items are tracked by position and the same media may appear
                // twice.
                items(similarMedia) { item ->
                    MediaCard(
                        media = item,
                        onClick = { onMediaClick(item) },
                        brush = bgBrush,
                        useCardStyle = artworkCardColors,
                    )
                }
            }
        }
    }
}
