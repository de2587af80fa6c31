/*
 * Stacks the track's title, artist and album in a column with 4dp gaps and decreasing type sizes.
 * Only the title may wrap, to two lines; artist and album are cut to one line with an ellipsis.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Title, artist and album of the track. The screen shows it only once a track is loaded, so a
 * null track draws nothing.
 */
@Composable
fun TrackInfoSection(
    track: AudioTrack?,
    modifier: Modifier = Modifier
) {
    // The early return exits before any layout is emitted, so a null track takes up no space at
    // all.
    track ?: return
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Bold headline style sets the title apart from the muted artist and album lines below.
        Text(
            text = track.title,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = track.artist,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = track.album,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
