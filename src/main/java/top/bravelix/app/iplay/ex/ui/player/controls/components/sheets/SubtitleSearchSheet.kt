/*
 * Keeps an API key, a query and the last results in Compose state, runs searches and downloads in
 * the composition's coroutine scope, and reports failures through one shared error message. The
 * search lambda sets the results and the searching flag. Each list row is drawn by content built
 * from the same states, and downloads go through downloadSubtitle, which marks the subtitle being
 * fetched by URL. A successful download is recorded in the view model's external subtitle
 * repository and loaded into the player.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.koin.compose.koinInject
import top.bravelix.app.iplay.ex.domain.subtitle.SubdlSubtitle
import top.bravelix.app.iplay.ex.domain.subtitle.repository.SubdlRepository
import top.bravelix.app.iplay.ex.preferences.SubtitlesPreferences
import top.bravelix.app.iplay.ex.ui.player.PlayerViewModel
import top.bravelix.app.iplay.ex.ui.player.addDownloadedSubtitle

/** Searches the subtitle service by name and loads the subtitle picked from the results. */
@Composable
fun SubtitleSearchSheet(viewModel: PlayerViewModel, initialQuery: String, onDismissRequest: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val preferences = koinInject<SubtitlesPreferences>()
    val client = koinInject<OkHttpClient>()
    // The repository is created once, with its cache in a "subtitles" folder under the app cache
    // directory.
    val repository = remember { SubdlRepository(client, preferences, File(context.cacheDir, "subtitles")) }
    // This starts from the saved key. Each edit is written straight back to the preference, and
    // searches and downloads read the value at the moment they start.
    val apiKeyState = remember { mutableStateOf(preferences.subdlApiKey.get()) }
    val downloadingSubtitleUrlState = remember { mutableStateOf<String?>(null) }
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    // The file extension is cut from the initial name, so "Movie.2020.mkv" becomes "Movie.2020". A
    // name without a dot is kept whole.
    var query by remember { mutableStateOf(initialQuery.substringBeforeLast('.')) }
    var results by remember { mutableStateOf(emptyList<SubdlSubtitle>()) }
    var searching by remember { mutableStateOf(false) }
    // A failed search sets the message but leaves the earlier results in place. A successful one
    // replaces them and clears the message. The trailing Unit lets the lambda serve directly as an
    // onClick.
    val search = {
        scope.launch {
            searching = true
            repository.search(apiKeyState.value, query)
                .onSuccess { results = it; errorMessageState.value = null }
                .onFailure { errorMessageState.value = it.message ?: "Search failed" }
            searching = false
        }
        Unit
    }
    Box(Modifier.fillMaxSize().background(Color(0x55000000)).clickable(onClick = onDismissRequest)) {
        Surface(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().clickable(enabled = false) {},
            shape = MaterialTheme.shapes.large,
        ) {
            Column(Modifier.padding(16.dp)) {
                OutlinedTextField(
                    value = apiKeyState.value,
                    onValueChange = { apiKeyState.value = it; preferences.subdlApiKey.set(it) },
                    label = { Text("API key") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(query, { query = it }, singleLine = true, modifier = Modifier.weight(1f).testTag("subtitle_query"))
                    // The button is disabled while a search runs, so it cannot start a second
                    // search at the same time.
                    IconButton(onClick = search, enabled = !searching, modifier = Modifier.testTag("subtitle_search")) {
                        if (searching) CircularProgressIndicator() else Icon(Icons.Default.Search, contentDescription = "Search")
                    }
                }
                errorMessageState.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // This is evaluated on each recomposition from the current results and the shared
                // states, then called by index for every row.
                val content = SubtitleItemContent(results, scope, viewModel, repository, apiKeyState, downloadingSubtitleUrlState, errorMessageState)
                LazyColumn(Modifier.heightIn(max = 320.dp)) {
                    // There is one item per result. The key and content type come from helpers
                    // given the url selector and the current results.
                    items(
                        count = results.size,
                        key = SubtitleItemsKey({ it.url }, results),
                        contentType = SubtitleItemsContentType(SubtitleItemsDefaultKey, results),
                    ) { index -> content(this, index) }
                }
            }
        }
    }
}

/** Fetches the subtitle, keeps it for this media and loads it; one download at a time. */
internal fun downloadSubtitle(
    scope: CoroutineScope,
    viewModel: PlayerViewModel,
    repository: SubdlRepository,
    downloadingSubtitleUrlState: MutableState<String?>,
    errorMessageState: MutableState<String?>,
    apiKeyState: State<String>,
    subtitle: SubdlSubtitle,
) {
    // The URL is set before the request so the matching row can show progress. The old error is
    // cleared so only this attempt's outcome appears.
    scope.launch {
        downloadingSubtitleUrlState.value = subtitle.url
        errorMessageState.value = null
        repository.download(subtitle, apiKeyState.value)
            .onSuccess { file ->
                val name = subtitle.releaseName ?: subtitle.name ?: file.name
                // The subtitle is recorded under its URL, with the local path and the current
                // media title, before it is loaded into the player.
                viewModel.externalSubtitleRepository.addSubtitle(subtitle.url, name, file.path, viewModel.mediaTitle.value)
                addDownloadedSubtitle(file.path, name, viewModel)
            }
            .onFailure { errorMessageState.value = it.message ?: "Download failed" }
        // This is cleared after success and failure alike, ending that row's loading state.
        downloadingSubtitleUrlState.value = null
    }
}

/** One search result: its release, language and author, and a download button. */
@Composable
fun SubtitleResultCard(subtitle: SubdlSubtitle, isLoading: Boolean, onDownloadClick: () -> Unit, enabled: Boolean) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The URL is shown when there is neither a release name nor a name.
                Text(subtitle.releaseName ?: subtitle.name ?: subtitle.url, style = MaterialTheme.typography.bodyMedium)
                // Null parts are dropped before joining, so "en", no author and 42 downloads give
                // "en · 42 ↓". If all three are missing, the line is empty.
                Text(
                    listOfNotNull(subtitle.lang, subtitle.author, subtitle.downloadCount?.let { "$it ↓" }).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // enabled and isLoading are separate inputs, so a card can be disabled without showing
            // a spinner.
            IconButton(onClick = onDownloadClick, enabled = enabled) {
                if (isLoading) CircularProgressIndicator() else Icon(Icons.Default.Download, contentDescription = "Download")
            }
        }
    }
}
