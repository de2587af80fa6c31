package top.bravelix.app.iplay.compose.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.compose.theme.IPlayTheme

@Composable
fun LoginScreen(
    onLoginClick: () -> Unit = {},
    onBack: () -> Unit = {}
) {
    PlaceholderScreen(
        title = "Login Screen",
        message = "This will be implemented in task 6",
        buttonText = "Simulate Login",
        onClick = onLoginClick
    )
}

@Composable
fun HomeScreen(
    onGoToMediaList: () -> Unit = {},
    onBack: () -> Unit = {}
) {
    PlaceholderScreen(
        title = "Home Screen",
        message = "This will be implemented in later tasks",
        buttonText = "Go to Media List",
        onClick = onGoToMediaList
    )
}

@Composable
fun MediaListScreen(
    onMediaClick: (String) -> Unit = {},
    onBack: () -> Unit = {}
) {
    // The lambda adapts the String-taking callback to a no-argument click by supplying a fixed
    // sample id.
    PlaceholderScreen(
        title = "Media List Screen",
        message = "This will be implemented in task 7",
        buttonText = "Simulate Media Click",
        onClick = { onMediaClick("sample-media-id") }
    )
}

@Composable
fun MediaDetailScreen(
    mediaId: String,
    onPlay: (String) -> Unit = {},
    onBack: () -> Unit = {}
) {
    // The same mediaId is both displayed and forwarded to onPlay, so the shown id always matches
    // the one played.
    PlaceholderScreen(
        title = "Media Detail Screen",
        message = "Media ID: $mediaId",
        buttonText = "Play Media",
        onClick = { onPlay(mediaId) }
    )
}

@Composable
fun SettingsScreen(
    onBack: () -> Unit = {}
) {
    // Here the button's click is the onBack callback.
    PlaceholderScreen(
        title = "Settings Screen",
        message = "This will be implemented in task 9",
        buttonText = "Back",
        onClick = onBack
    )
}

/**
 * Emits three sibling elements with no Column or Row of its own, so how they are arranged depends
 * on the layout that hosts the calling screen; each gets 16 dp padding.
 */
@Composable
private fun PlaceholderScreen(
    title: String,
    message: String,
    buttonText: String,
    onClick: () -> Unit
) {
    Text(
        text = title,
        modifier = Modifier.padding(16.dp),
        style = MaterialTheme.typography.headlineMedium
    )
    Text(
        text = message,
        modifier = Modifier.padding(16.dp),
        style = MaterialTheme.typography.bodyMedium
    )
    Button(
        onClick = onClick,
        modifier = Modifier.padding(16.dp)
    ) {
        Text(buttonText)
    }
}

@Preview
@Composable
fun PlaceholderScreensPreview() {
    // Wrapping in IPlayTheme makes MaterialTheme.typography resolve to the app theme's styles in
    // the preview.
    IPlayTheme {
        LoginScreen()
    }
}
