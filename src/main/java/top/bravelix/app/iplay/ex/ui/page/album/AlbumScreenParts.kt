/*
 * Building blocks of the album screen: layout constants, the grid cell and the top bar. Each grid
 * cell hands its own media back on tap. The bar keeps one piece of local state, whether the sort
 * menu is open, while the chosen sort lives with the caller and comes back through onSortChange.
 */
package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.microsoft.fluent.mobile.icons.R.drawable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.type.SortType
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.model.MediaModel

internal object AlbumConstants {
    // The grid's edge padding equals the card spacing, as calculateGridConfig assumes.
    val GRID_SPACING = 8.dp
    val GRID_PADDING = 8.dp
    /**
     * Padding around the loading indicator, kept apart from the grid values so it can change on
     * its own.
     */
    val LOADING_PADDING = 16.dp
}

/** One grid cell; artwork colours tint the card when the setting is on. */
@Composable
internal fun MediaItem(
    media: MediaModel,
    onMediaClick: (MediaModel) -> Unit,
    artworkCardColors: Boolean,
) {
    // The setting goes straight in as highlighted; how the tint looks is up to MediaGridCard.
    MediaGridCard(
        media = media,
        onClick = { onMediaClick(media) },
        highlighted = artworkCardColors,
    )
}

/**
 * Back, refresh and sort. Picking the sort already in use flips it to its Reverse neighbour.
 */
@Composable
internal fun AlbumTopBar(
    title: String,
    sortType: SortType,
    isTelevisionDevice: Boolean,
    onSortChange: (SortType) -> Unit,
    onRefresh: () -> Unit,
    onBack: () -> Unit,
    pullRefreshDisabled: Boolean,
) {
    // Remembered per bar, so it resets when the bar leaves composition; only the sort button and
    // the menu change it.
    var sortMenuShown by remember { mutableStateOf(false) }
    CustomTopAppBar(
        title = {
            Text(
                text = title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge,
            )
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(getVector(drawable.ic_fluent_arrow_left_24_regular), stringResource(R.string.back))
            }
        },
        actions = {
            // Without the pull gesture (turned off, or a TV remote) refresh needs its own button.
            if (pullRefreshDisabled || isTelevisionDevice) {
                IconButton(onClick = onRefresh) {
                    Icon(getVector(drawable.ic_fluent_arrow_clockwise_24_filled), stringResource(R.string.refresh))
                }
            }
            Box {
                IconButton(onClick = { sortMenuShown = true }) {
                    Icon(Icons.AutoMirrored.Filled.Sort, stringResource(R.string.sort))
                }
                // Tapping outside closes the menu without changing the sort.
                DropdownMenu(expanded = sortMenuShown, onDismissRequest = { sortMenuShown = false }) {
                    // Each pair is an ascending sort and its label; its reverse is taken as the
                    // SortType entry declared right after it, so SortType must keep each reverse
                    // form directly after its ascending one.
                    listOf(
                        SortType.Name to R.string.sort_by_name,
                        SortType.DateAdded to R.string.sort_by_date_add,
                        SortType.DateReleased to R.string.sort_by_date_release,
                    ).forEach { (ascending, label) ->
                        val reverse = SortType.entries[ascending.ordinal + 1]
                        // A row counts as current in either direction, so the arrow shows on the
                        // active sort's row whichever way it runs.
                        val current = sortType == ascending || sortType == reverse
                        // Example: with sortType Name, tapping the name row sends the entry after
                        // Name; tapping it again then sends Name; tapping the date added row from
                        // either name sort sends DateAdded. The menu closes before the callback
                        // runs.
                        DropdownMenuItem(
                            text = { Text(stringResource(label)) },
                            trailingIcon = if (current) {
                                {
                                    // Down arrow for the reverse form, up arrow for the ascending
                                    // one.
                                    Icon(
                                        if (sortType == reverse) Icons.Filled.ArrowDownward else Icons.Filled.ArrowUpward,
                                        null
                                    )
                                }
                            } else null,
                            onClick = {
                                sortMenuShown = false
                                onSortChange(if (sortType == ascending) reverse else ascending)
                            },
                        )
                    }
                }
            }
        },
    )
}
