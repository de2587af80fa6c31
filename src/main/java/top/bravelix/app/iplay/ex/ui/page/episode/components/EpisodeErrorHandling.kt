/*
 * Turns episode-loading failures into on-screen error displays in Compose. String.toEpisodeError
 * sorts a raw error message into an EpisodeError variant by keyword, and EpisodeErrorHandler then
 * picks a matching display for that variant. Most variants go to a private screen that hands its
 * icon, title, message and button label to ErrorScreenLayout, which draws a centered column with
 * an action button. Sizes, spacing and text styles grow when DeviceUtil.isTV is true.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.util.DeviceUtil

/*
 * Error handling components for the episodes page.
 * Displays different types of errors with recovery actions.
 */

/**
 * Main error handler composable that routes to appropriate error display
 */
@Composable
fun EpisodeErrorHandler(
    error: EpisodeError,
    onRetry: () -> Unit,
    onDismiss: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Each branch passes on the error's message. Every branch except InvalidParameters wires
    // onRetry to the action button; InvalidParameters gets onDismiss as its back action.
    when (error) {
        is EpisodeError.NetworkError -> {
            // With cached data a snackbar is shown instead of a full-screen layout. A null
            // onDismiss becomes an empty lambda, so dismissing then does nothing.
            if (error.hasCachedData) {
                NetworkErrorSnackbar(
                    error = error.message,
                    onRetry = onRetry,
                    onDismiss = onDismiss ?: {},
                    modifier = modifier
                )
            } else {
                NetworkErrorScreen(
                    message = error.message,
                    onRetry = onRetry,
                    modifier = modifier
                )
            }
        }
        is EpisodeError.ServerError -> {
            ServerErrorScreen(
                message = error.message,
                statusCode = error.statusCode,
                onRetry = onRetry,
                modifier = modifier
            )
        }
        is EpisodeError.DataNotFound -> {
            DataNotFoundScreen(
                message = error.message,
                onRetry = onRetry,
                modifier = modifier
            )
        }
        is EpisodeError.InvalidParameters -> {
            // This case offers no retry. When onDismiss is null, the back action is an empty
            // lambda and does nothing.
            EpisodeParameterErrorScreen(
                errorMessage = error.message,
                onBack = onDismiss ?: {},
                modifier = modifier
            )
        }
        is EpisodeError.UnknownError -> {
            GenericErrorScreen(
                message = error.message,
                onRetry = onRetry,
                modifier = modifier
            )
        }
    }
}

/**
 * Network error screen with connectivity icon and retry button
 */
@Composable
private fun NetworkErrorScreen(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    ErrorScreenLayout(
        icon = Icons.Default.WifiOff,
        title = "Network Error",
        message = message,
        buttonText = "Retry",
        onAction = onRetry,
        modifier = modifier
    )
}

/**
 * Server error screen with cloud-off icon and retry button
 */
@Composable
private fun ServerErrorScreen(
    message: String,
    statusCode: Int?,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The HTTP code is added to the title only when one was parsed, so a statusCode of 503 gives
    // "Server Error (503)" and null gives plain "Server Error".
    val title = when {
        statusCode != null -> "Server Error ($statusCode)"
        else -> "Server Error"
    }

    ErrorScreenLayout(
        icon = Icons.Default.CloudOff,
        title = title,
        message = message,
        buttonText = "Retry",
        onAction = onRetry,
        modifier = modifier
    )
}

/**
 * Data not found screen with error icon and refresh button
 */
@Composable
private fun DataNotFoundScreen(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    ErrorScreenLayout(
        icon = Icons.Default.Error,
        title = Bean.XGET(Application::class.java)?.getString(R.string.episodes_not_found) ?: "",
        message = message,
        buttonText = "Refresh",
        onAction = onRetry,
        modifier = modifier
    )
}

/**
 * Generic error screen for unknown errors
 */
@Composable
private fun GenericErrorScreen(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    ErrorScreenLayout(
        icon = Icons.Default.Error,
        title = "Something Went Wrong",
        message = message,
        buttonText = "Try Again",
        onAction = onRetry,
        modifier = modifier
    )
}

/**
 * Base layout for error screens with consistent design
 */
@Composable
private fun ErrorScreenLayout(
    icon: ImageVector,
    title: String,
    message: String,
    buttonText: String,
    onAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    // fillMaxSize with center alignment keeps the column in the middle of whatever space the
    // caller's modifier allows.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(if (DeviceUtil.isTV) 24.dp else 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it and read the title instead. Its tint is the theme error color at 80% alpha.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(if (DeviceUtil.isTV) 80.dp else 64.dp),
                tint = MaterialTheme.colorScheme.error.copy(alpha = 0.8f)
            )

            Text(
                text = title,
                style = if (DeviceUtil.isTV) MaterialTheme.typography.headlineSmall
                       else MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center
            )

            Text(
                text = message,
                style = if (DeviceUtil.isTV) MaterialTheme.typography.bodyLarge
                       else MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.widthIn(max = 400.dp)
            )

            Button(
                onClick = onAction,
                modifier = Modifier.padding(top = 8.dp)
            ) {
                // The refresh icon is drawn no matter what buttonText says, including "Refresh",
                // "Retry" and "Try Again".
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(buttonText)
            }
        }
    }
}

/**
 * Error type detection for appropriate handling
 */
fun String.toEpisodeError(hasCachedData: Boolean = false): EpisodeError {
    // Branches are tested in order and the first match wins. For example, "Network error 500"
    // becomes NetworkError because "network" is checked first, and "Server returned 404" becomes
    // DataNotFound because "404" is checked before "server".
    return when {
        this.contains("network", ignoreCase = true) || this.contains("connection", ignoreCase = true) -> {
            EpisodeError.NetworkError(this, hasCachedData)
        }
        this.contains("404") || this.contains("not found", ignoreCase = true) -> {
            EpisodeError.DataNotFound(this)
        }
        this.contains("500") || this.contains("server", ignoreCase = true) -> {
            // Takes the first run of three digits in the message: "Server error 503" gives 503. A
            // message with no digits gives null, and ServerErrorScreen then leaves the code out of
            // its title.
            val statusCode = Regex("(\\d{3})").find(this)?.value?.toIntOrNull()
            EpisodeError.ServerError(this, statusCode)
        }
        // Checked only after the network, not-found and server tests, so "Invalid server response"
        // is classed as ServerError, not InvalidParameters.
        this.contains("parameter", ignoreCase = true) || this.contains("invalid", ignoreCase = true) -> {
            EpisodeError.InvalidParameters(this)
        }
        else -> {
            // Any message matching none of the keywords, including an empty string, ends up here
            // and is shown by GenericErrorScreen.
            EpisodeError.UnknownError(this)
        }
    }
}
