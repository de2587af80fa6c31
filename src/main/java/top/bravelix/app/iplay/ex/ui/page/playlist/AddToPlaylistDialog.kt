/*
 * A dialog that puts a batch of videos, identified by their file paths, into a playlist. Existing
 * playlists come from the repository's flow and appear as buttons; a text field names a new one.
 * Both routes go through one local helper. It resolves the target id inside a coroutine, adds the
 * paths, shows a toast with the count the repository returns and closes the dialog.
 */
package top.bravelix.app.iplay.ex.ui.page.playlist

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import top.bravelix.app.iplay.ex.database.repository.PlaylistRepository
import top.bravelix.app.iplay.ex.domain.media.model.Video

/**
 * Adds videos to an existing playlist, or to a new one named here.
 */
@Composable
fun AddToPlaylistDialog(isOpen: Boolean, videos: List<Video>, onDismiss: () -> Unit) {
    // Returning before any remember call drops the dialog's state while it is closed, so the name
    // field starts empty each time it opens.
    if (!isOpen) return
    val context = LocalContext.current
    val repository: PlaylistRepository = koinInject()
    val scope = rememberCoroutineScope()
    // remember keeps one flow across recompositions. The buttons appear once it emits; until then
    // the list is empty.
    val playlists by remember { repository.observePlaylists() }.collectAsState(emptyList())
    var newName by remember { mutableStateOf("") }
    // The id is a suspend lambda so that creating a new playlist happens inside the coroutine,
    // before the add. For an existing playlist it just returns its id.
    fun add(playlistId: suspend () -> Int) = scope.launch {
        val added = repository.addToPlaylist(playlistId(), videos.map { it.path })
        // Shows the count returned by addToPlaylist, which is not necessarily videos.size.
        Toast.makeText(context, "Added $added video(s)", Toast.LENGTH_SHORT).show()
        onDismiss()
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add to playlist") },
        text = {
            Column {
                playlists.forEach { playlist ->
                    TextButton(onClick = { add { playlist.id } }, modifier = Modifier.fillMaxWidth()) { Text(playlist.name) }
                }
                // Create is enabled only when the name has a non-blank character, and it sends the
                // trimmed name, so " Road trip " becomes "Road trip".
                OutlinedTextField(value = newName, onValueChange = { newName = it }, label = { Text("Playlist Name") }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(onClick = { add { repository.createPlaylist(newName.trim()) } }, enabled = newName.isNotBlank()) { Text("Create") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
