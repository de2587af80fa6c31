/*
 * Shows a modal bottom sheet that loads a media item's video, audio and subtitle sources, lets the
 * user pick one of each plus a player kernel, and passes those choices back through a callback.
 * PlayerConfigBottomSheet holds all choices in remembered state. A LaunchedEffect keyed on the
 * media fills the track lists from the view model's fetchMediaSource callback and then clears the
 * loading flag, after which the selectors appear. TrackSelector and PlayerKernelSelector keep no
 * selection of their own: they show the value they are given and report changes through lambdas
 * that write back into the sheet's state. Pressing play hands the current selections and kernel to
 * onPlayClick, then calls onDismiss.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.WebDavSiteModel
import top.bravelix.app.iplay.view.video.PlayerSourceModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerConfigBottomSheet(
    media: MediaModel,
    onDismiss: () -> Unit,
    onPlayClick: (
        video: PlayerSourceModel?,
        audio: PlayerSourceModel?,
        sub: PlayerSourceModel?,
        kernel: PlayerKernelType
    ) -> Unit,
    modifier: Modifier = Modifier
) {
    // Kept by remember, so the same instance and its media value survive recomposition, but a new
    // one is built if the sheet leaves and re-enters composition.
    val viewModel = remember { WebDavSiteModel.PlayerConfigPanelViewModel() }
    val configPreferences = koinInject<PlayerPreferences>()

    val isLoading = remember { mutableStateOf(true) }
    val videoTracks = remember { mutableStateOf<List<PlayerSourceModel>>(emptyList()) }
    val audioTracks = remember { mutableStateOf<List<PlayerSourceModel>>(emptyList()) }
    val subTracks = remember { mutableStateOf<List<PlayerSourceModel>>(emptyList()) }

    val selectedVideoTrack = remember { mutableStateOf<PlayerSourceModel?>(null) }
    val selectedAudioTrack = remember { mutableStateOf<PlayerSourceModel?>(null) }
    val selectedSubTrack = remember { mutableStateOf<PlayerSourceModel?>(null) }
    // Starts from the stored preference; picking a kernel here only changes this local value, and
    // nothing in this file writes it back to preferences.
    val playerKernel = remember { mutableStateOf(configPreferences.playerKernel.get()) }

    // Keyed on media, so passing a different media object restarts the effect and fetches again;
    // viewModel.media is assigned before the fetch is started.
    LaunchedEffect(media) {
        viewModel.media.value = media
        viewModel.fetchMediaSource { mediaSource ->
            if (mediaSource != null) {
                videoTracks.value = mediaSource.videos ?: emptyList()
                audioTracks.value = mediaSource.audios ?: emptyList()
                subTracks.value = mediaSource.subtitles ?: emptyList()

                // Set default selections safely
                selectedVideoTrack.value = videoTracks.value.firstOrNull()
                // Each selection defaults to the first entry of its list; firstOrNull gives null
                // for an empty list, so a source with no subtitles leaves selectedSubTrack null.
                selectedAudioTrack.value = audioTracks.value.firstOrNull()
                selectedSubTrack.value = subTracks.value.firstOrNull()
            }
            // Cleared whatever the result, so the spinner goes away once the callback has run,
            // even when no source came back.
            isLoading.value = false
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "Player Configuration",
                style = MaterialTheme.typography.titleLarge
            )

            // While loading, a fixed 200dp box with a spinner replaces every selector and the play
            // button, so play cannot be pressed before the track lists are filled.
            if (isLoading.value) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else {
                // Video Track Selector
                if (videoTracks.value.isNotEmpty()) {
                    // A selector is left out entirely when its list is empty, while the kernel
                    // selector always shows once loading is done.
                    TrackSelector(
                        label = "Video",
                        tracks = videoTracks.value,
                        selected = selectedVideoTrack.value,
                        onSelect = { selectedVideoTrack.value = it }
                    )
                }

                PlayerKernelSelector(
                    type = playerKernel.value,
                    function = { playerKernel.value = it }
                )

                // Audio Track Selector
                if (audioTracks.value.isNotEmpty()) {
                    TrackSelector(
                        label = "Audio",
                        tracks = audioTracks.value,
                        selected = selectedAudioTrack.value,
                        onSelect = { selectedAudioTrack.value = it }
                    )
                }

                // Subtitle Track Selector
                if (subTracks.value.isNotEmpty()) {
                    TrackSelector(
                        label = "Subtitle",
                        tracks = subTracks.value,
                        selected = selectedSubTrack.value,
                        onSelect = { selectedSubTrack.value = it }
                    )
                }

                // Play button
                Button(
                    onClick = {
                        onPlayClick(
                            selectedVideoTrack.value,
                            selectedAudioTrack.value,
                            selectedSubTrack.value,
                            playerKernel.value
                        )
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(R.string.play))
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PlayerKernelSelector(
    type: PlayerKernelType,
    function: (PlayerKernelType) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.player_kernel_short),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .widthIn(max = 112.dp)
        )
        // weight(1f) gives the segmented row all the width left after the label, whose width is
        // capped at 112dp and cut with an ellipsis.
        SingleChoiceSegmentedButtonRow(
            modifier = Modifier
                .weight(1f)
        ) {
            // One button per enum entry, in declaration order. itemShape(index, size) rounds only
            // the outer ends. With the three kernels matched by displayName, index 0 gets the
            // rounded left edge and index 2 the rounded right edge.
            PlayerKernelType.entries.forEachIndexed { index, item ->
                SegmentedButton(
                    selected = item == type,
                    onClick = { function(item) },
                    shape = SegmentedButtonDefaults.itemShape(
                        index,
                        PlayerKernelType.entries.size
                    )
                ) {
                    Text(
                        text = item.displayName(),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

@Composable
private fun PlayerKernelType.displayName(): String = when (this) {
    PlayerKernelType.MPV -> stringResource(R.string.player_mpv)
    PlayerKernelType.VLC -> stringResource(R.string.player_vlc)
    PlayerKernelType.EXO -> stringResource(R.string.player_exo)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TrackSelector(
    label: String,
    tracks: List<PlayerSourceModel>,
    selected: PlayerSourceModel?,
    onSelect: (PlayerSourceModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each TrackSelector call keeps its own open flag, so opening the video menu does not open the
    // audio or subtitle menu.
    var expanded by remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = it }
        ) {
            // Shows the selected track's name, falling back to the first track's name and then to
            // an empty string. The parent pre-selects the first track and only shows non-empty
            // lists, so the fallbacks matter only when selected is null. readOnly and the empty
            // onValueChange mean the text changes only through a menu pick. The PrimaryNotEditable
            // anchor makes a tap open the menu rather than a keyboard.
            OutlinedTextField(
                value = selected?.name ?: tracks.firstOrNull()?.name ?: "",
                onValueChange = { },
                readOnly = true,
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
                colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors()
            )

            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // Picking an item reports the track through onSelect and closes the menu; the
                // parent stores it, and the field shows the new name on the next recomposition.
                // Tracks with equal names still appear as separate items.
                tracks.forEach { track ->
                    DropdownMenuItem(
                        text = { Text(text = track.name) },
                        onClick = {
                            onSelect(track)
                            expanded = false
                        }
                    )
                }
            }
        }
    }

}
