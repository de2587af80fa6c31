/*
 * Shows a media file's full information as monospaced text, with copy and share actions once that
 * text is ready. onCreate creates the Compose state holders and hands them to the loader,
 * clipboard and share extensions, which fill or read them, and the screen recomposes from that
 * state. Loading starts in a LaunchedEffect and copy runs in the composition's scope. Share runs
 * on the IO dispatcher because it writes a cache file before returning to Main for the chooser.
 */
package top.bravelix.app.iplay.ex.ui.mediainfo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.microsoft.fluent.mobile.icons.R as FluentR
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.Logger
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.theme.DarkMode
import top.bravelix.app.iplay.ex.ui.theme.iPlayTheme
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.ex.utils.media.MediaInfoOps

private val log: Logger by logger()

/**
 * A file's full media information as text (the intent's data, its name in EXTRA_FILE_NAME), with
 * copy and share.
 */
class MediaInfoActivity : ComponentActivity() {
    // Resolved from Koin on first access, which is the dark mode read in onCreate, with no
    // qualifier or parameters.
    private val appearancePreferences: AppearancePreferences by lazy(AppearancePreferencesProvider(this, null, null))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        // The title falls back to the URI's last path segment, then to an empty string; with no
        // extra and a path ending in clip.mp4, the title is clip.mp4.
        val fileName = mutableStateOf(intent.getStringExtra(EXTRA_FILE_NAME) ?: uri?.lastPathSegment.orEmpty())
        val mediaInfo = mutableStateOf<MediaInfoOps.MediaInfoData?>(null)
        val textContent = mutableStateOf<String?>(null)
        val fullMediaInfoText = mutableStateOf("")
        val isLoading = mutableStateOf(true)
        val error = mutableStateOf<String?>(null)
        val fileUri = mutableStateOf(uri)
        // Read once here, so a dark mode change made while this screen is open only applies after
        // the activity is created again.
        val darkMode = appearancePreferences.darkMode.get()
        setContent {
            val scope = rememberCoroutineScope()
            // uri is fixed for this onCreate, so the load starts once, when the content first
            // composes; a missing URI skips loading and swaps the spinner for an error.
            LaunchedEffect(uri) {
                if (uri == null) {
                    error.value = "No file given"
                    isLoading.value = false
                } else {
                    loadMediaInfo(this@MediaInfoActivity, uri, fileName, mediaInfo, textContent, fullMediaInfoText, isLoading, error)
                }
            }
            // Dark when the preference is Dark, or System while the system is in dark mode; any
            // other setting gives the light theme.
            iPlayTheme(darkTheme = darkMode == DarkMode.Dark || (darkMode == DarkMode.System && isSystemInDarkTheme())) {
                Scaffold(
                    topBar = {
                        CustomTopAppBar(
                            title = { Text(fileName.value, maxLines = 1) },
                            navigationIcon = {
                                IconButton(onClick = { finish() }) { Icon(getVector(FluentR.drawable.ic_fluent_arrow_left_24_filled), "Back") }
                            },
                            actions = {
                                // Both need the text, which is there once loading succeeded.
                                if (textContent.value != null) {
                                    IconButton(onClick = { scope.launch { copyMediaInfoToClipboard(textContent, fileName) } }) { Icon(Icons.Filled.ContentCopy, "Copy") }
                                    // IO keeps the cache-file write off the main thread;
                                    // writeAndShareMediaInfo switches to Main itself before
                                    // starting the chooser or showing a failure toast.
                                    IconButton(onClick = { scope.launch(Dispatchers.IO) { shareMediaInfoAction(textContent, fileName, fileUri) } }) { Icon(Icons.Filled.Share, "Share") }
                                }
                            },
                        )
                    },
                ) { padding ->
                    Box(Modifier.fillMaxSize().padding(padding)) {
                        // Order sets precedence: the spinner hides any error or text until loading
                        // ends, and an error wins over the text. If only text generation failed,
                        // no error is set and this shows an empty string.
                        when {
                            isLoading.value -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                            error.value != null -> Text(error.value!!, Modifier.align(Alignment.Center).padding(24.dp), color = MaterialTheme.colorScheme.error)
                            else -> Text(
                                fullMediaInfoText.value,
                                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                                fontFamily = FontFamily.Monospace,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }

    // The file name serves as the clip's label, and a short toast confirms the copy.
    internal fun copyToClipboard(text: String, fileName: String) {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(fileName, text))
        Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
    }

    /**
     * The text goes out as a file in the cache; uri is the media file it describes.
     */
    internal suspend fun shareMediaInfo(text: String, fileName: String, uri: Uri?) {
        log.debug("Sharing media info of {}", uri)
        // uri is only logged. The cache file is named from fileName without its last extension, so
        // movie.part1.mkv becomes mediainfo_movie.part1.txt. Write or share exceptions end in a
        // toast instead of propagating.
        writeAndShareMediaInfo(fileName, text)
    }

    companion object {
        const val EXTRA_FILE_NAME = "file_name"

        /**
         * Builds the intent this activity reads in onCreate: the file as data and its display name
         * under EXTRA_FILE_NAME.
         */
        fun intent(context: Context, uri: Uri, fileName: String): Intent =
            Intent(context, MediaInfoActivity::class.java).setData(uri).putExtra(EXTRA_FILE_NAME, fileName)
    }
}
