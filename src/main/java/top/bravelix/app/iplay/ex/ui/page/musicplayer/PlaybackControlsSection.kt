/*
 * Lays out the five transport buttons in one evenly spaced row. It holds no state: every value
 * comes from the parameters, and every tap goes straight to its callback. The centre filled button
 * shows a spinner, a pause icon or a play icon depending on the playback state. The skip buttons
 * follow the caller's next and previous flags. Shuffle and repeat show their mode through tint,
 * and repeat also through its icon.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.microsoft.fluent.mobile.icons.R.drawable
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Shuffle, previous, play/pause, next and repeat. Skip buttons are enabled only where the service
 * would move; active shuffle and repeat modes are tinted with the primary colour.
 */
@Composable
fun PlaybackControlsSection(
    playbackState: PlaybackState,
    repeatMode: RepeatMode,
    shuffleEnabled: Boolean,
    hasNextTrack: Boolean,
    hasPreviousTrack: Boolean,
    onPlayPause: () -> Unit,
    onSkipToNext: () -> Unit,
    onSkipToPrevious: () -> Unit,
    onToggleRepeat: () -> Unit,
    onToggleShuffle: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Primary colour marks a mode that is switched on.
    val activeColor = MaterialTheme.colorScheme.primary
    // The current content colour at 60% alpha, so the inactive tint follows whatever surface the
    // row is placed on.
    val inactiveColor = LocalContentColor.current.copy(alpha = 0.6f)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onToggleShuffle) {
            Icon(
                imageVector = Icons.Filled.Shuffle,
                contentDescription = "Shuffle",
                tint = if (shuffleEnabled) activeColor else inactiveColor
            )
        }
        // A disabled IconButton ignores clicks and dims its icon, so no check is needed in
        // onSkipToPrevious.
        IconButton(onClick = onSkipToPrevious, enabled = hasPreviousTrack) {
            Icon(
                imageVector = Icons.Filled.SkipPrevious,
                contentDescription = "Previous",
                modifier = Modifier.size(28.dp)
            )
        }
        // This button stays enabled in every state, so onPlayPause is still called during loading.
        FilledIconButton(onClick = onPlayPause, modifier = Modifier.size(64.dp)) {
            // While loading the toggle is ignored by the view model, so a spinner stands in.
            if (playbackState == PlaybackState.LOADING) {
                // Takes the button's content colour so the spinner matches the icon it replaces.
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = LocalContentColor.current,
                    strokeWidth = 3.dp
                )
            } else {
                // Every state reaching this branch other than PLAYING shows the play icon and the
                // "Play" description.
                Icon(
                    imageVector = if (playbackState == PlaybackState.PLAYING) {
                        drawable.ic_fluent_pause_24_filled.getVector()
                    } else {
                        drawable.ic_fluent_play_24_filled.getVector()
                    },
                    contentDescription = if (playbackState == PlaybackState.PLAYING) "Pause" else "Play",
                    modifier = Modifier.size(32.dp)
                )
            }
        }
        // Enabled only while hasNextTrack is true, mirroring the previous button.
        IconButton(onClick = onSkipToNext, enabled = hasNextTrack) {
            Icon(
                imageVector = drawable.ic_fluent_next_24_filled.getVector(),
                contentDescription = "Next",
                modifier = Modifier.size(24.dp)
            )
        }
        // The icon is RepeatOne only for ONE. The tint is inactive only for OFF, so every other
        // mode, ONE included, is drawn in the primary colour.
        IconButton(onClick = onToggleRepeat) {
            Icon(
                imageVector = if (repeatMode == RepeatMode.ONE) Icons.Filled.RepeatOne else Icons.Filled.Repeat,
                contentDescription = "Repeat",
                tint = if (repeatMode == RepeatMode.OFF) inactiveColor else activeColor
            )
        }
    }
}
