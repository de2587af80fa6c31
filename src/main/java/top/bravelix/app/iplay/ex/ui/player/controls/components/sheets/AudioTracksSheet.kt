/*
 * Fills a generic track sheet with the given audio tracks, with an add-file button in the header
 * and a delay-panel button beside it. No selection is held here: each radio button follows
 * track.selected, so a tap only calls onSelect. The mark moves only when the caller passes an
 * updated list.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreTime
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.player.controls.trackName
import top.bravelix.lib.mpv.TrackItem

/** The audio tracks, adding an external audio file, and the audio delay panel. */
@Composable
fun AudioTracksSheet(
    tracks: List<TrackItem>,
    onSelect: (TrackItem) -> Unit,
    onAddAudioTrack: () -> Unit,
    onOpenDelayPanel: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    GenericTracksSheet(
        tracks = tracks,
        onDismissRequest = onDismissRequest,
        header = {
            TextButton(onClick = onAddAudioTrack) { Text(stringResource(R.string.player_sheets_add_ext_audio)) }
        },
        headerActions = {
            IconButton(onClick = onOpenDelayPanel) {
                // The button has an icon only, with no content description, and just forwards to
                // onOpenDelayPanel.
                Icon(imageVector = Icons.Default.MoreTime, contentDescription = null)
            }
        },
        track = { track ->
            TrackRow(trackName(track.id, track.title, track.lang), selected = track.selected) { onSelect(track) }
        },
    )
}
