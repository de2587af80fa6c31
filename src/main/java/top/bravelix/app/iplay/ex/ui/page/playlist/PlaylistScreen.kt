/*
 * Shows every playlist from the repository as a list with a create button, rename and delete
 * buttons on each row, and a tap to open one. The list comes from a Flow collected into Compose
 * state. Three state holders, creating, renaming and deleting, decide which dialog is open; a null
 * renaming or deleting means that dialog is closed. Confirmed dialogs launch repository writes in
 * the screen's coroutine scope, and the list changes only when the observed Flow emits again, not
 * by editing local state.
 */
package top.bravelix.app.iplay.ex.ui.page.playlist

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.database.entities.PlaylistEntity
import top.bravelix.app.iplay.ex.database.repository.PlaylistRepository
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.components.BrowserTopBar
import top.bravelix.app.iplay.ex.ui.page.dialogs.DeleteConfirmationDialog
import top.bravelix.app.iplay.ex.ui.page.dialogs.RenameDialog
import top.bravelix.app.iplay.ex.ui.page.states.EmptyState
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getLocalized

/**
 * The playlists, most recently changed first: create, rename, delete, open one.
 */
@Serializable
object PlaylistScreen : Screen {
    /**
     * The opt-in covers combinedClickable, which gives each row both a tap and a long press.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Content() {
        val backStack = LocalBackStack.current
        val repository: PlaylistRepository = koinInject()
        val scope = rememberCoroutineScope()
        // remember keeps one Flow across recompositions, so collectAsState does not resubscribe
        // each time. Until the first emission the value is an empty list, so the empty state can
        // show briefly before data arrives.
        val playlists by remember { repository.observePlaylists() }.collectAsState(emptyList())
        var creating by remember { mutableStateOf(false) }
        // Holds the playlist whose rename dialog is open, or null when it is closed. The whole
        // entity is kept, not just its id, so the dialog can prefill the old name.
        var renaming by remember { mutableStateOf<PlaylistEntity?>(null) }
        var deleting by remember { mutableStateOf<PlaylistEntity?>(null) }

        Scaffold(
            topBar = {
                BrowserTopBar(
                    title = getLocalized(R.string.page_title_playlists),
                    selectionMode = false,
                    selectedCount = 0,
                    totalCount = playlists.size,
                    onCancelSelection = {},
                    onBack = { backStack.removeLastOrNull() },
                )
            },
            floatingActionButton = {
                ExtendedFloatingActionButton(onClick = { creating = true }, icon = { Icon(Icons.Filled.Add, null) }, text = { Text("Create Playlist") })
            },
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // The empty state sits in the same Box as the list rather than replacing it; with
                // no items the list draws nothing over it.
                if (playlists.isEmpty()) {
                    EmptyState(icon = Icons.Filled.PlaylistPlay, title = "No playlists", message = "Create a playlist, then add videos from a folder's list")
                }
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp)) {
                    // Rows are keyed by playlist id, so when the emitted order changes each row
                    // keeps its own item state.
                    items(playlists, key = { it.id }) { playlist ->
                        ListItem(
                            headlineContent = { Text(playlist.name) },
                            leadingContent = { Icon(Icons.Filled.PlaylistPlay, null) },
                            trailingContent = {
                                androidx.compose.foundation.layout.Row {
                                    // The rename button and a long press on the row both set
                                    // renaming to this playlist and open the same dialog. A plain
                                    // tap on the row pushes the detail screen for its id.
                                    IconButton(onClick = { renaming = playlist }) { Icon(Icons.Filled.Edit, "Rename") }
                                    IconButton(onClick = { deleting = playlist }) { Icon(Icons.Filled.Delete, "Delete") }
                                }
                            },
                            modifier = Modifier.combinedClickable(onClick = { backStack.add(PlaylistDetailScreen(playlist.id)) }, onLongClick = { renaming = playlist }),
                        )
                    }
                }
            }
        }

        // The create dialog reuses the rename dialog with an empty starting name. It closes before
        // the insert is launched, so it does not wait for the write.
        RenameDialog(
            isOpen = creating,
            currentName = "",
            title = "Create Playlist",
            confirmText = "Create",
            onDismiss = { creating = false },
            onConfirm = { name -> creating = false; scope.launch { repository.createPlaylist(name) } },
        )
        // onConfirm hands the current renaming entity to the launched block before clearing it.
        // Clearing it first would make the let see null and skip the rename.
        RenameDialog(
            isOpen = renaming != null,
            currentName = renaming?.name.orEmpty(),
            title = "Rename Playlist",
            onDismiss = { renaming = null },
            onConfirm = { name -> renaming?.let { scope.launch { repository.renamePlaylist(it.id, name) } }; renaming = null },
        )
        // count is fixed at 1 because this screen deletes one playlist at a time. The entity to
        // delete is read from deleting when the user confirms.
        DeleteConfirmationDialog(
            isOpen = deleting != null,
            count = 1,
            onDismiss = { deleting = null },
            onConfirm = { deleting?.let { scope.launch { repository.deletePlaylist(it.id) } } },
        )
    }
}
