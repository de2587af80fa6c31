/*
 * Composables for the episode page's non-content states. The error and empty layouts share
 * StateMessage, which stacks a centered message over a button supplied by the caller. Both use
 * RetryLabel inside that button, so they show the same refresh icon and text. The loading,
 * refreshing and snackbar pieces stand alone.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getLocalized

/*
 * The episode page's non-content states: first load, failed load, empty season, refresh, and a
 * refresh error over a list that stays visible.
 */

@Composable
fun EpisodeLoadingState(modifier: Modifier = Modifier) {
    // The spinner is centered in whatever size the caller's modifier gives. With no size set, the
    // box wraps just the indicator.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun EpisodeErrorState(
    error: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The message is shown in the theme's error color, with a filled button for retrying.
    StateMessage(text = error, isError = true, modifier = modifier) {
        Button(onClick = onRetry) { RetryLabel() }
    }
}

@Composable
fun EpisodeEmptyState(
    modifier: Modifier = Modifier,
    onRetry: () -> Unit,
) {
    // The empty season is not treated as an error. Its text uses onSurfaceVariant, and retry is
    // the less prominent outlined button. Unlike the error state, onRetry comes after modifier in
    // the parameter list.
    StateMessage(text = getLocalized(R.string.episodes_not_found), isError = false, modifier = modifier) {
        OutlinedButton(onClick = onRetry) { RetryLabel() }
    }
}

@Composable
fun EpisodeRefreshingState() {
    // This is a full-width indeterminate bar with no modifier parameter, so it sits wherever the
    // caller places it.
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
}

@Composable
fun NetworkErrorSnackbar(
    error: String,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Neither button hides the snackbar itself; retry and dismiss only call the callbacks, and the
    // caller must remove it.
    Snackbar(
        modifier = modifier,
        action = { TextButton(onClick = onRetry) { Text(text = "Retry") } },
        dismissAction = { TextButton(onClick = onDismiss) { Text(text = "Dismiss") } },
    ) {
        Text(text = error)
    }
}

@Composable
private fun StateMessage(
    text: String,
    isError: Boolean,
    modifier: Modifier,
    action: @Composable () -> Unit,
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = text,
                style = MaterialTheme.typography.bodyLarge,
                color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            // The action is placed below the message, 16dp apart through the column's spacedBy
            // arrangement.
            action()
        }
    }
}

@Composable
private fun RetryLabel() {
    // The icon has no content description because the "Retry" text beside it already names the
    // action.
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Retry")
}
