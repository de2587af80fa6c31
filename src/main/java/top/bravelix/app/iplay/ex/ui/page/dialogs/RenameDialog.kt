/*
 * Asks for a name in a single-line field and returns it trimmed. The title and button text are
 * parameters, so the same dialog can serve other name prompts.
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

/**
 * Asks for a new name, starting from currentName.
 */
@Composable
fun RenameDialog(isOpen: Boolean, currentName: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit, title: String = "Rename", confirmText: String = "Rename") {
    if (!isOpen) return
    // The remembered text is keyed on currentName, so the field starts again from the new name
    // when the dialog opens for another item.
    var name by remember(currentName) { mutableStateOf(currentName) }
    // Confirming does not close the dialog; the caller must set isOpen to false. While the name is
    // blank, the confirm button stays disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("New name") }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onConfirm(name.trim()) }, enabled = name.isNotBlank()) { Text(confirmText) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
