/*
 * Asks before removing the given number of videos from a playlist, and draws nothing while closed.
 */
package top.bravelix.app.iplay.ex.ui.page.playlist

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Removes entries from the playlist only; the files stay.
 */
@Composable
fun RemoveFromPlaylistDialog(isOpen: Boolean, onDismiss: () -> Unit, onConfirm: () -> Unit, count: Int) {
    if (!isOpen) return
    // Confirm runs onConfirm and then onDismiss, so the caller can close the dialog in onDismiss
    // alone.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Remove from playlist") },
        text = { Text("Remove $count video(s) from this playlist?") },
        confirmButton = { TextButton(onClick = { onConfirm(); onDismiss() }) { Text("Remove") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
