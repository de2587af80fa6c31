/*
 * Lets the user type a destination folder for a copy or move and passes the trimmed text to
 * onConfirm. The dialog is drawn only while an operation is pending. Closing it is the caller's
 * job: it sets the operation back to null.
 */
package top.bravelix.app.iplay.ex.ui.page.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import top.bravelix.app.iplay.ex.utils.media.CopyPasteOps

/**
 * Asks where to copy or move the selected videos: a directory path, created when missing.
 */
@Composable
fun CopyPasteDialog(operation: CopyPasteOps.OperationType?, initialPath: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    if (operation == null) return
    // The remembered text is keyed on initialPath. A different starting folder resets it;
    // otherwise typed text survives recomposition.
    var path by remember(initialPath) { mutableStateOf(initialPath) }
    // Done is disabled for blank input. The text is trimmed before it is passed on, so " Movies "
    // arrives as "Movies".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (operation is CopyPasteOps.OperationType.Copy) "Copy to" else "Move to") },
        text = { OutlinedTextField(value = path, onValueChange = { path = it }, label = { Text("Folder") }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onConfirm(path.trim()) }, enabled = path.isNotBlank()) { Text("Done") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
