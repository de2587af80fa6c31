/*
 * Two episode card layouts built from a MediaModel. The compact row puts a cropped 16:9 thumbnail
 * beside a title and an optional duration line. The grid variant hands everything to EpisodeCard
 * unchanged.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.common.model.getDurationFormatted
import top.bravelix.app.iplay.ex.ui.page.home.MediaImage
import top.bravelix.app.iplay.model.MediaModel

/**
 * One-line episode row for the compact list: thumbnail, numbered title and length.
 */
@Composable
fun CompactEpisodeCard(
    episode: MediaModel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(onClick = onClick, modifier = modifier) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The image falls back from primary to backdrop; with both missing, MediaImage gets a
            // null url, and it also receives the media type. At 128dp wide, the 16:9 ratio makes
            // the thumbnail 72dp tall.
            MediaImage(
                imageUrl = episode.image?.primary ?: episode.image?.backdrop,
                contentDescription = episode.name,
                modifier = Modifier.width(128.dp).aspectRatio(16 / 9f),
                contentScale = ContentScale.Crop,
                mediaType = episode.type,
            )
            Column(modifier = Modifier.padding(vertical = 8.dp)) {
                // The title comes from the name and index number through
                // rememberEpisodeDisplayTitle. It is capped at two lines, with an ellipsis on
                // overflow.
                Text(
                    text = rememberEpisodeDisplayTitle(episode.name, episode.indexNumber),
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The duration line is left out completely when getDurationFormatted returns null,
                // so the column then holds only the title.
                getDurationFormatted(episode)?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * The grid's card; EpisodeCard itself sizes and focuses for TV or touch.
 */
@Composable
fun PlatformAdaptiveEpisodeCard(
    episode: MediaModel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This adds no layout of its own and forwards all three arguments as they are.
    EpisodeCard(episode = episode, onClick = onClick, modifier = modifier)
}
