package top.bravelix.app.iplay.ex.ui.page.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.microsoft.fluent.mobile.icons.R.drawable

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Empty row content.
 * Create once and reuse to avoid lambda allocation.
 */
val topBarEmptyContent: @Composable RowScope.() -> Unit = {}

/**
 * Singleton lambdas for BrowserTopBar icons.
 * These are created once and reused, avoiding lambda allocation
 * during recomposition.
 */

// Back arrow icon
val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = getVector(drawable.ic_fluent_arrow_left_24_filled),
        contentDescription = stringResource(R.string.back),
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.secondary,
    )
}

// Search icon
val searchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = getVector(drawable.ic_fluent_search_24_filled),
        contentDescription = "Search",
        tint = MaterialTheme.colorScheme.secondary,
    )
}

// Sort/Filter icon
val sortIcon: @Composable () -> Unit = {
    Icon(
        imageVector = getVector(drawable.ic_fluent_filter_24_filled),
        contentDescription = stringResource(R.string.sort),
        tint = MaterialTheme.colorScheme.secondary,
    )
}

// Settings icon
val settingsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = getVector(drawable.ic_fluent_settings_24_filled),
        contentDescription = stringResource(R.string.settings),
        tint = MaterialTheme.colorScheme.secondary,
    )
}

// Select all text
val selectAllText: @Composable () -> Unit = {
    androidx.compose.material3.Text(stringResource(R.string.select_all))
}

// Invert selection text
val invertSelectionText: @Composable () -> Unit = {
    androidx.compose.material3.Text(stringResource(R.string.invert_selection))
}

// Deselect all text
val deselectAllText: @Composable () -> Unit = {
    androidx.compose.material3.Text(stringResource(R.string.deselect_all))
}

// Play icon
val playIcon: @Composable () -> Unit = {
    Icon(
        imageVector = androidx.compose.material.icons.Icons.Filled.PlayArrow,
        contentDescription = "Play",
        modifier = Modifier.size(28.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}

// Share icon
val shareIcon: @Composable () -> Unit = {
    Icon(
        imageVector = androidx.compose.material.icons.Icons.Filled.Share,
        contentDescription = stringResource(R.string.generic_share),
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.secondary,
    )
}

// Cancel icon
val cancelIcon: @Composable () -> Unit = {
    Icon(
        imageVector = androidx.compose.material.icons.Icons.Filled.Close,
        contentDescription = stringResource(R.string.generic_cancel),
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.secondary,
    )
}
