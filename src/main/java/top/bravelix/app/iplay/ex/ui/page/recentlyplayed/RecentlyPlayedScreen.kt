/*
 * Shows the play history from RecentlyPlayedRepository as a live list. It passes 50 to
 * observeRecentlyPlayed and redraws on each emission. Clear-all and Resume run in the screen's
 * coroutine scope, and both appear only while the list is non-empty. A tap either pushes the
 * entry's playlist detail screen or hands the file path to MediaUtils.playFile.
 */
package top.bravelix.app.iplay.ex.ui.page.recentlyplayed

import android.text.format.DateUtils
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PlayArrow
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.domain.recentlyplayed.repository.RecentlyPlayedRepository
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.components.BrowserTopBar
import top.bravelix.app.iplay.ex.ui.page.filesystem.launchRecentlyPlayed
import top.bravelix.app.iplay.ex.ui.page.playlist.PlaylistDetailScreen
import top.bravelix.app.iplay.ex.ui.page.states.EmptyState
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

/**
 * What the player played, newest first: a file plays again, a playlist entry opens its playlist;
 * Resume starts the last one where it was.
 */
@Serializable
object RecentlyPlayedScreen : Screen {
    @Composable
    override fun Content() {
        val context = LocalContext.current
        // Titles are cut at two lines unless this appearance setting allows unlimited lines.
        val unlimitedNameLines by koinInject<AppearancePreferences>().unlimitedNameLines.collectAsState()
        val backStack = LocalBackStack.current
        val scope = rememberCoroutineScope()
        val repository: RecentlyPlayedRepository = koinInject()
        // remember keeps one flow across recompositions, so collection does not restart. Because
        // the initial value is emptyList, the empty state shows until the first emission arrives.
        val entries by remember { repository.observeRecentlyPlayed(50) }.collectAsState(emptyList())

        // Selection is fixed off, so only the total count and the back handling in this bar take
        // effect.
        Scaffold(
            topBar = {
                BrowserTopBar(
                    title = getLocalized(R.string.page_title_recent_played),
                    selectionMode = false,
                    selectedCount = 0,
                    totalCount = entries.size,
                    onCancelSelection = {},
                    onBack = { backStack.removeLastOrNull() },
                    actions = {
                        if (entries.isNotEmpty()) {
                            // Runs clearAll in a coroutine; the list changes only when the
                            // observed flow emits again.
                            IconButton(onClick = { scope.launch { repository.clearAll() } }) { Icon(Icons.Filled.DeleteSweep, contentDescription = "Clear") }
                        }
                    },
                )
            },
            floatingActionButton = {
                if (entries.isNotEmpty()) {
                    // Resume calls launchRecentlyPlayed with this context from a coroutine in the
                    // screen's scope.
                    ExtendedFloatingActionButton(
                        onClick = { scope.launch { launchRecentlyPlayed(context) } },
                        icon = { Icon(Icons.Filled.PlayArrow, null) },
                        text = { Text("Resume") },
                    )
                }
            },
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // The empty state is drawn in the same Box as the list, and the LazyColumn still
                // composes with no items.
                if (entries.isEmpty()) {
                    EmptyState(icon = Icons.Filled.History, title = "Nothing played yet", message = "Videos you play show up here")
                }
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp)) {
                    // Items are keyed by id, so the ids within one emission must be distinct or
                    // the list throws. The title falls back to fileName when videoTitle is null.
                    // The duration is taken as milliseconds and divided down to seconds for
                    // formatElapsedTime, so 125000 reads "02:05". A zero or negative duration is
                    // left out, leaving only the relative time.
                    items(entries, key = { it.id }) { entry ->
                        ListItem(
                            headlineContent = { Text(entry.videoTitle ?: entry.fileName, maxLines = if (unlimitedNameLines) Int.MAX_VALUE else 2) },
                            supportingContent = {
                                Text(listOfNotNull(
                                    entry.duration.takeIf { it > 0 }?.let { DateUtils.formatElapsedTime(it / 1000) },
                                    DateUtils.getRelativeTimeSpanString(entry.timestamp).toString(),
                                ).joinToString(" · "))
                            },
                            leadingContent = { Icon(if (entry.playlistId != null) Icons.Filled.PlaylistPlay else Icons.Filled.PlayArrow, null) },
                            modifier = Modifier.clickable {
                                // The id is copied into a local so it smart-casts to non-null for
                                // the PlaylistDetailScreen call.
                                val playlistId = entry.playlistId
                                if (playlistId != null) backStack.add(PlaylistDetailScreen(playlistId))
                                else MediaUtils.playFile(entry.filePath, context, "recently_played")
                            },
                        )
                    }
                }
            }
        }
    }
}
