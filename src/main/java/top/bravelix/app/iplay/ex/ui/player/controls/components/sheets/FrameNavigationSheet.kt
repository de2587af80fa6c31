/*
 * Holds the sheet's own state (the position text, the snapshot-busy flag and the subtitle
 * checkbox) and hands it, with the player calls, to helper functions that pause, step and
 * snapshot. The pause, resume and position calls are wrapped in rememberUpdatedState, so effects
 * and coroutines started once still reach the current view model. On entry one effect pauses and
 * fills in the position, and a disposable effect covers leaving. Each step button sends a frame
 * key, then refreshes the position in a new coroutine.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.ui.player.PlayerViewModel

/**
 * Steps the paused video frame by frame (the kernel's "," and "." keys), shows the exact position,
 * and saves a snapshot. Opening it pauses; closing it plays on.
 */
@Composable
fun FrameNavigationSheet(viewModel: PlayerViewModel, onDismissRequest: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val playerPreferences = koinInject<PlayerPreferences>()
    val paused by viewModel.paused.collectAsState()
    val frameInfo = remember { mutableStateOf("") }
    val isSnapshotLoading = remember { mutableStateOf(false) }
    // This is read from preferences only once. After that, the checkbox writes to both this state
    // and the preference.
    val includeSubtitlesInSnapshot = remember { mutableStateOf(playerPreferences.includeSubtitlesInSnapshot.get()) }
    // Each call ends in ?: Unit, so a null player still yields Unit and every wrapper is typed ()
    // -> Unit.
    val currentOnPause = rememberUpdatedState { viewModel.player?.pause() ?: Unit }
    val currentOnUnpause = rememberUpdatedState { viewModel.player?.resume() ?: Unit }
    val currentOnUpdateFrameInfo = rememberUpdatedState {
        // The progress is formatted to three decimals in the default locale, so 12.3456 becomes
        // "12.346 s". With no player it shows "0.000 s".
        frameInfo.value = "%.3f s".format(viewModel.player?.progress() ?: 0.0)
    }
    // Keyed on Unit, this runs once when the sheet appears, using the paused value at that moment.
    // A null paused value counts as not paused.
    LaunchedEffect(Unit) { pauseThenUpdateFrameInfo(paused == true, currentOnPause, currentOnUpdateFrameInfo) }
    // The block must return a disposal result, so whatever UnpauseOnDispose returns is what runs
    // when the sheet leaves composition.
    DisposableEffect(Unit) { UnpauseOnDispose(currentOnUnpause) }
    // The key is sent first, and the position is updated afterwards in its own coroutine. The
    // trailing Unit types step as (String) -> Unit instead of returning the Job.
    val step = { key: String ->
        viewModel.player?.keyPress(key)
        scope.launch { pauseThenUpdateFrameInfoSecondary(true, currentOnPause, currentOnUpdateFrameInfo) }
        Unit
    }
    PlayerSheet(onDismissRequest) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.player_sheets_frame_navigation_title), style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f))
            IconButton(onClick = onDismissRequest) {
                Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(32.dp))
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            FilledTonalButton(onClick = { step(",") }) {
                Icon(imageVector = Icons.Default.FastRewind, contentDescription = null, modifier = Modifier.size(32.dp))
            }
            Text(frameInfo.value, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            FilledTonalButton(onClick = { step(".") }) {
                Icon(imageVector = Icons.Default.FastForward, contentDescription = null, modifier = Modifier.size(32.dp))
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { invokePauseUnpause(viewModel::pauseUnpause) }) {
                Text(if (paused == true) "Play" else "Pause")
            }
            Checkbox(
                checked = includeSubtitlesInSnapshot.value,
                onCheckedChange = {
                    includeSubtitlesInSnapshot.value = it
                    setIncludeSubtitlesInSnapshot(playerPreferences, it)
                },
            )
            Text(stringResource(R.string.player_sheets_frame_navigation_include_subtitles), modifier = Modifier.weight(1f))
            // The button is disabled while isSnapshotLoading is true, so another tap cannot start
            // a snapshot until the flag is cleared.
            IconButton(
                onClick = { scope.launch { takeSnapshotWithLoading(context, isSnapshotLoading, includeSubtitlesInSnapshot) } },
                enabled = !isSnapshotLoading.value,
            ) {
                if (isSnapshotLoading.value) CircularProgressIndicator() else Icon(Icons.Default.CameraAlt, contentDescription = "Snapshot")
            }
        }
    }
}
