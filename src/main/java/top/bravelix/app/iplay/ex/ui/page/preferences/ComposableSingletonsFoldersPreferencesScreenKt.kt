/*
 * Fixed Compose content slots for the folder preferences screen: icons, a full-width add-folder
 * row, and button and dialog labels, each reading its text from string resources when composed.
 * None takes parameters or holds state, so one value can be passed to any matching slot. RowScope
 * values suit Material3 button content, the ColumnScope value needs a column-like receiver, and
 * plain values suit title, text or icon slots.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.bravelix.app.iplay.R

/**
 * A 28.dp restore icon in the error tint, so the clear-all action stands out as destructive; its
 * description lets screen readers announce it.
 */
internal val `lambda-615604461`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Restore,
        contentDescription = stringResource(id = R.string.pref_folders_clear_all),
        modifier = Modifier.size(28.dp),
        tint = MaterialTheme.colorScheme.error
    )
}

/**
 * Spans the full width with 16.dp padding on every side and centres the icon and label as a group.
 */
internal val `lambda-1386270151`: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No description, because the label beside it already names the action.
        Icon(
            imageVector = Icons.Default.Folder,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onPrimaryContainer
        )
        // An unsized Spacer with 8.dp padding on every side takes 16.dp, so icon and label sit
        // 16.dp apart.
        Spacer(Modifier.padding(8.dp))
            Text(
                text = stringResource(id = R.string.pref_folders_add_folder),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.titleMedium
            )
    }
}

/**
 * Confirm and cancel labels for the clear-all dialog buttons.
 */
internal val `lambda503364978`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.generic_confirm))
}

internal val `lambda-282632912`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.generic_cancel))
}

/**
 * Title, then message, of the clear-all confirmation.
 */
internal val `lambda-1054150645`: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.pref_folders_clear_all_confirm_title))
}

internal val `lambda-1447149590`: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.pref_folders_clear_all_confirm_message))
}

/**
 * Per-folder remove icon, in the same error tint as the clear-all icon.
 */
internal val `lambda-1180281630`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.RemoveCircle,
        contentDescription = stringResource(id = R.string.delete),
        tint = MaterialTheme.colorScheme.error
    )
}

/**
 * OK and cancel labels for a second dialog's buttons.
 */
internal val `lambda557950008`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.generic_ok))
}

internal val `lambda1961819194`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.generic_cancel))
}

/**
 * Labels for the select-all, invert and deselect-all actions.
 */
internal val `lambda818046840`: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.select_all))
}

internal val `lambda-1587090847`: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.invert_selection))
}

internal val `lambda-580409600`: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.deselect_all))
}
