/*
 * Provides the preferences screen for folders kept out of the video folder list, storing them as a
 * set of path strings in FoldersPreferences.blacklistedFolders. Content shows each stored path as
 * a card whose delete button writes the set back without that path. Tapping the add entry opens
 * AddFolderDialog, which starts a one-time device scan through scanAllVideoFolders. The dialog
 * offers only scanned folders not already stored, and confirming writes the union of the old set
 * and the chosen paths. Selection state lives inside the dialog and is discarded when the dialog
 * closes.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import android.app.Application
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.koin.java.KoinJavaComponent
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.ui.page.selection.SelectionState
import androidx.compose.material.icons.filled.Folder
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preference
import org.koin.compose.koinInject
import top.bravelix.app.iplay.ex.preferences.FoldersPreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen

/**
 * Draws one stored path as a card. Selection mode swaps the delete button for a checkbox, and
 * checked changes the card colour, but Content always passes false for both, so the delete button
 * is the only control that does anything.
 */
@Composable
private fun BlacklistedFolderItem(
    path: String,
    checked: Boolean,
    inSelectionMode: Boolean,
    onRemove: () -> Unit,
    onLongClick: () -> Unit,
    onClick: () -> Unit,
) {
    // A checked card uses primaryContainer and an unchecked one uses surfaceVariant, so selection
    // shows even where the checkbox is hidden.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors =
            CardDefaults.cardColors(
                containerColor =
                    if (checked) {
                        MaterialTheme.colorScheme.primaryContainer
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant
                    },
            ),
    ) {
        // The whole row takes tap and long press, so a caller can drive selection without hitting
        // the small checkbox.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .combinedClickable(
                        onClick = onClick,
                        onLongClick = onLongClick,
                    ).padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight of 1 makes the text column take the width left over, which keeps the
            // delete button at the end even for long paths.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (inSelectionMode) {
                    // With onCheckedChange set to null the checkbox only displays state, and a tap
                    // on it is handled by the row's click instead.
                    Checkbox(
                        checked = checked,
                        onCheckedChange = null,
                        modifier = Modifier.padding(end = 8.dp),
                    )
                }
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Shows the last path segment as the title, so "/storage/emulated/0/Movies"
                    // gives "Movies"; a path with no slash is shown whole.
                    Text(
                        text = path.substringAfterLast('/'),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = path,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // The delete button only shows outside selection mode, so a removal cannot happen
            // while items are being picked.
            if (!inSelectionMode) {
                IconButton(onClick = onRemove) {
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = "Remove from blacklist",
                    )
                }
            }
        }
    }
}

/**
 * Lists scanned folders not yet in excludedPaths and lets the user pick several; confirm passes
 * the picked paths to onConfirm. While isLoading is true the list, the title menu and confirm are
 * all disabled.
 */
@Composable
private fun AddFolderDialog(
    videoFolders: List<VideoFolder>,
    excludedPaths: Set<String>,
    isLoading: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (Set<String>) -> Unit,
) {
    // The selection is remembered only while the dialog is in composition, so each time the dialog
    // opens it starts empty.
    var selection by remember { mutableStateOf(SelectionState<String>()) }
    var showMenu by remember { mutableStateOf(false) }
    // Keyed on both inputs, so the filter runs again when the scan result or the stored set
    // changes, and not on every recomposition.
    val availableFolders: List<VideoFolder> =
        remember(videoFolders, excludedPaths) {
            videoFolders.filter { it.path !in excludedPaths }
        }
    // The menu actions work on these paths, so "select all" and "invert" only cover folders shown
    // in the list, never ones already excluded.
    val availablePaths = remember(availableFolders) { availableFolders.map { it.path } }

    // Confirm calls onConfirm before onDismiss, so the chosen paths are handed over before the
    // dialog is closed. It is enabled only when selection.isInSelectionMode is true and the scan
    // is done.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(selection.selectedIds)
                    onDismiss()
                },
                enabled = selection.isInSelectionMode && !isLoading,
            ) {
                Text(stringResource(R.string.confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
        },
        title = {
            Row(
                modifier =
                    Modifier.clickable(
                        enabled = !isLoading && availableFolders.isNotEmpty(),
                        onClick = { showMenu = true },
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // In selection mode the title shows a count against the visible folders, for
                // example 3 of 10, and otherwise a prompt to pick folders.
                val titleText =
                    if (selection.isInSelectionMode) {
                        stringResource(
                            R.string.selected_items,
                            selection.selectedCount,
                            availableFolders.size,
                        )
                    } else {
                        stringResource(R.string.pref_folders_select_folders)
                    }
                Text(
                    text = titleText,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The dropdown arrow uses the same condition as the title's clickable, so it only
                // shows when the menu can be opened.
                if (!isLoading && availableFolders.isNotEmpty()) {
                    Icon(
                        imageVector = Icons.Filled.ArrowDropDown,
                        contentDescription = stringResource(R.string.selection_options),
                        modifier = Modifier.size(24.dp),
                    )
                }

                // The menu is placed inside the title row and opens only through the title's
                // click, which sets showMenu to true.
                DropdownMenu(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false },
                ) {
                    // Replaces the selection with whatever selectAll gives for the visible paths,
                    // then closes the menu.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.select_all)) },
                        onClick = {
                            selection =
                                selection.selectAll(availablePaths)
                            showMenu = false
                        },
                    )
                    // Inverts against the visible paths only, so hidden excluded paths never enter
                    // the selection.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.invert_selection)) },
                        onClick = {
                            selection =
                                selection.invertSelection(availablePaths)
                            showMenu = false
                        },
                    )
                    // After clearing, selection.isInSelectionMode decides whether confirm stays
                    // enabled.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.clear)) },
                        onClick = {
                            selection = selection.clear()
                            showMenu = false
                        },
                    )
                }
            }
        },
        text = {
            if (isLoading) {
                // Shown while the scan started by Content is still running, that is while its
                // folder list is still null.
                Box(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(stringResource(R.string.pref_folders_loading))
                }
            } else if (availableFolders.isEmpty()) {
                // Reached when the scan found no folders or when every folder it found is already
                // excluded.
                Text(stringResource(R.string.pref_folders_no_folders))
            } else {
                // The list has a fixed height of 400 dp, so a long folder list scrolls inside the
                // dialog rather than growing it.
                LazyColumn(modifier = Modifier.fillMaxWidth().height(400.dp)) {
                    items(availableFolders) { folder ->
                        val isSelected =
                            folder.path in selection.selectedIds
                        // Outside selection mode, both tap and long press start a selection
                        // holding only this folder. Inside it, a tap toggles this folder and a
                        // long press does nothing.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .combinedClickable(
                                        onClick = {
                                            selection =
                                                if (selection.isInSelectionMode) {
                                                    // toggleSelection gets the folder path, the same
                                                    // value the checkbox and the confirmed set use.
                                                    selection.toggleSelection(
                                                        folder.path,
                                                    )
                                                } else {
                                                    // Start selection mode by selecting this
                                                    // item
                                                    SelectionState(
                                                        selectedIds =
                                                            setOf(
                                                                folder.path,
                                                            ),
                                                    )
                                                }
                                        },
                                        onLongClick = {
                                            if (!selection.isInSelectionMode) {
                                                // The guard keeps a long press in selection mode
                                                // from wiping the current picks down to one path.
                                                selection =
                                                    SelectionState(
                                                        selectedIds =
                                                            setOf(
                                                                folder.path,
                                                            ),
                                                    )
                                            }
                                        },
                                    ).padding(16.dp),
                        ) {
                            // isSelected is read from the same state, so the checkbox updates as
                            // soon as the selection is replaced.
                            if (selection.isInSelectionMode) {
                                Checkbox(
                                    checked = isSelected,
                                    onCheckedChange = null,
                                    modifier = Modifier.padding(end = 8.dp),
                                )
                            }
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // The title uses the folder's own name from the scan, while stored
                                // paths shown in BlacklistedFolderItem use the last path segment.
                                Text(
                                    text = folder.name,
                                    fontWeight = FontWeight.Bold,
                                    style =
                                        MaterialTheme.typography.titleMedium,
                                )
                                Text(
                                    text = folder.path,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * Reads the showHiddenFiles setting each time it is called and passes it to the repository, so a
 * scan follows the current setting. It suspends, so it must run in a coroutine, here the
 * LaunchedEffect in Content.
 */
private suspend fun scanAllVideoFolders(context: Application): List<VideoFolder> {
    val showHiddenFiles =
        KoinJavaComponent.get<AppearancePreferences>(
            AppearancePreferences::class.java,
        ).showHiddenFiles.get()
    return MediaFileRepository.getAllVideoFolders(context, showHiddenFiles)
}

/**
 * The folders left out of the video folder list: each can be removed, and new ones are picked from
 * the folders a scan finds.
 */
@Serializable
object FoldersPreferencesScreen : Screen {
    /**
     * Holds the dialog flag and the cached scan result, and writes a whole new set to
     * blacklistedFolders on every add or remove.
     */
    @Composable
    override fun Content() {
        val prefs = koinInject<FoldersPreferences>()
        // blacklisted is a set, so later adds and removes are set operations and adding an already
        // stored path changes nothing.
        val blacklisted by prefs.blacklistedFolders.collectAsState()
        // The application context is handed to the scan rather than the activity, so a long scan
        // does not keep the activity referenced.
        val context = LocalContext.current.applicationContext as Application
        var showAddDialog by remember { mutableStateOf(false) }
        var videoFolders by remember { mutableStateOf<List<VideoFolder>?>(null) }
        // Scans only when the dialog first opens; null means the scan is still running.
        LaunchedEffect(showAddDialog) {
            // If the dialog closes mid-scan the effect is cancelled and the list stays null, so
            // the next opening scans again. A finished result is reused, so folders created later
            // only appear once the screen leaves composition.
            if (showAddDialog && videoFolders == null) videoFolders = scanAllVideoFolders(context)
        }
        // The add entry comes first, followed by one card per stored path.
        PreferencesPage(R.string.pref_folders_title) {
            preference(
                key = "add_folder",
                title = { Text(stringResource(R.string.pref_folders_add_folder)) },
                icon = { Icon(Icons.Default.Folder, contentDescription = null) },
                onClick = { showAddDialog = true },
            )
            // Sorting gives a stable alphabetical order, and since the set holds each path once,
            // the path works as a unique list key.
            items(blacklisted.sorted(), key = { it }) { path ->
                BlacklistedFolderItem(
                    path = path,
                    checked = false,
                    inSelectionMode = false,
                    onRemove = { prefs.blacklistedFolders.set(blacklisted - path) },
                    onLongClick = {},
                    onClick = {},
                )
            }
        }
        if (showAddDialog) {
            // Passes an empty list while the scan runs and marks the dialog as loading. On confirm
            // the chosen paths are merged with the stored set and the dialog is closed.
            AddFolderDialog(
                videoFolders = videoFolders.orEmpty(),
                excludedPaths = blacklisted,
                isLoading = videoFolders == null,
                onDismiss = { showAddDialog = false },
                onConfirm = {
                    prefs.blacklistedFolders.set(blacklisted + it)
                    showAddDialog = false
                },
            )
        }
    }
}
