/*
 * Draws one folder listing of a network share and routes taps back to the caller. Directories go
 * to onFolderClick; any other entry first sets the caller-owned selectedVideo flag, then goes to
 * onVideoClick. What is shown follows a fixed priority: spinner while loading, then an error with
 * a retry button only when there are no files, then an empty-folder text, otherwise the list. A
 * second composable gives the placeholder for having no saved connections.
 */
package top.bravelix.app.iplay.ex.ui.page.networkstreaming

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.ex.domain.network.NetworkFile

/**
 * A folder of a share: folders open the next level, files play. selectedVideo is set while a
 * file is being opened.
 */
@Composable
fun NetworkBrowserContent(
    files: List<NetworkFile>,
    onFolderClick: (NetworkFile) -> Unit,
    onVideoClick: (NetworkFile) -> Unit,
    loading: Boolean,
    error: String?,
    selectedVideo: MutableState<Boolean>,
    onRefresh: () -> Unit,
    connectionId: Long,
    connectionName: String,
    modifier: Modifier = Modifier,
) {
    Box(modifier.fillMaxSize()) {
        when {
            // Loading wins even when files are present, so a reload replaces the current list with
            // the spinner until it finishes.
            loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            // When files are present the error message is not shown at all; the existing list
            // stays visible instead.
            error != null && files.isEmpty() -> Column(
                Modifier.align(Alignment.Center).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(error, color = MaterialTheme.colorScheme.error)
                // Retry only calls onRefresh; what it reloads is up to the caller.
                TextButton(onClick = onRefresh) { Text("Retry") }
            }
            files.isEmpty() -> Text("Empty folder", Modifier.align(Alignment.Center))
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Keyed by path, so paths must be unique within the list, since LazyColumn rejects
                // duplicate keys. Files show their byte size with grouping in the default locale,
                // e.g. 1234567 as "1,234,567 B".
                items(files, key = { it.path }) { file ->
                    ListItem(
                        headlineContent = { Text(file.name) },
                        supportingContent = if (file.isDirectory) null else ({ Text("%,d B".format(file.size)) }),
                        leadingContent = {
                            Icon(if (file.isDirectory) Icons.Default.Folder else Icons.AutoMirrored.Filled.InsertDriveFile, contentDescription = null)
                        },
                        modifier = Modifier.fillMaxWidth().clickable {
                            // Every non-directory counts as playable; no extension check is made
                            // here.
                            if (file.isDirectory) onFolderClick(file) else {
                                // Set before the callback so the caller already sees true while
                                // onVideoClick runs. Nothing in this composable sets it back to
                                // false.
                                selectedVideo.value = true
                                onVideoClick(file)
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Placeholder for having no saved connections: a link icon and two lines of text, centred
 * horizontally with 8dp gaps, and no actions.
 */
@Composable
fun EmptyConnectionState(modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(Icons.Default.Link, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text("No network connections", style = MaterialTheme.typography.bodyLarge)
        Text("Add an SMB, FTP or WebDAV share to browse it", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
