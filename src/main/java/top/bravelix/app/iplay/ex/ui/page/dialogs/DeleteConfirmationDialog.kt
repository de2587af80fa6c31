/*
 * Asks the user to confirm deleting count items. The dialog is drawn only while isOpen is true.
 */
package top.bravelix.app.iplay.ex.ui.page.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun DeleteConfirmationDialog(isOpen: Boolean, count: Int, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    if (!isOpen) return
    // Confirm calls onConfirm and then onDismiss itself, so callers do not have to close the
    // dialog after a delete.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Delete") },
        text = { Text("Delete $count item(s) from the device?") },
        confirmButton = { TextButton(onClick = { onConfirm(); onDismiss() }) { Text("Delete") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
