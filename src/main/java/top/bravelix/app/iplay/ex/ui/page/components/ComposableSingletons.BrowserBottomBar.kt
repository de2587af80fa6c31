/*
 * Composable slot content for four action buttons (copy, move, add to playlist and delete), each
 * drawing a Material icon. The tint is read from the current MaterialTheme each time a lambda
 * runs, so a theme change recolors the icons without rebuilding the lambdas.
 */
package top.bravelix.app.iplay.ex.ui.page.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DriveFileMove
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Singleton lambdas for BrowserBottomBar icons.
 * These are created once and reused, avoiding lambda allocation
 * during recomposition.
 */
val copyIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = "Copy",
        tint = MaterialTheme.colorScheme.secondary,
    )
}

/**
 * The AutoMirrored icon flips horizontally in right-to-left layouts, so the arrow follows the
 * reading direction.
 */
val moveIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.DriveFileMove,
        contentDescription = "Move",
        tint = MaterialTheme.colorScheme.secondary,
    )
}

/**
 * Icons.Default is an alias of Icons.Filled, so this icon shares the filled style of the other
 * three.
 */
val addToPlaylistIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.PlaylistAdd,
        contentDescription = "Add to Playlist",
        tint = MaterialTheme.colorScheme.secondary,
    )
}

/**
 * Tinted with the scheme's error color rather than secondary, which sets delete apart from the
 * other three actions.
 */
val deleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Delete",
        tint = MaterialTheme.colorScheme.error,
    )
}
