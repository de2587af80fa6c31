/*
 * An add sheet and an edit sheet share one private form that differs only in title and starting
 * connection. The form keeps each field as remembered local state, seeded from the starting
 * connection or from defaults, and builds a NetworkConnection only when Save is pressed. Cancel
 * and dismissing both call onDismiss; Save only calls onSave, so closing the sheet after saving is
 * left to the caller.
 */
package top.bravelix.app.iplay.ex.ui.page.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection
import top.bravelix.app.iplay.ex.domain.network.NetworkProtocol

/**
 * While show is false nothing is composed, so the form's state is dropped and each opening starts
 * from empty fields.
 */
@Composable
fun AddConnectionSheet(show: Boolean, onDismiss: () -> Unit, onCreate: (NetworkConnection) -> Unit) {
    if (show) ConnectionSheet("Add Network Connection", null, onDismiss, onCreate)
}

@Composable
fun EditConnectionSheet(connection: NetworkConnection, show: Boolean, onDismiss: () -> Unit, onSave: (NetworkConnection) -> Unit) {
    // Fields are seeded from connection each time the sheet opens, since the form leaves
    // composition while hidden.
    if (show) ConnectionSheet("Edit Network Connection", connection, onDismiss, onSave)
}

/**
 * Single-line, ellipsized text used for field labels, placeholders and the protocol heading.
 */
@Composable
private fun Label(text: String) = Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)

/**
 * The connection form; saving keeps the edited connection's id, lastConnected and auto-connect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ConnectionSheet(
    title: String,
    initial: NetworkConnection?,
    onDismiss: () -> Unit,
    onSave: (NetworkConnection) -> Unit,
) {
    // Edits stay in these local states; initial is untouched until Save builds a copy.
    var name by remember { mutableStateOf(initial?.name ?: "") }
    var protocol by remember { mutableStateOf(initial?.protocol ?: NetworkProtocol.SMB) }
    var host by remember { mutableStateOf(initial?.host ?: "") }
    // Port is held as text; a new form starts from the default port of SMB, the starting protocol.
    var port by remember { mutableStateOf((initial?.port ?: protocol.defaultPort).toString()) }
    var path by remember { mutableStateOf(initial?.path ?: "/") }
    var username by remember { mutableStateOf(initial?.username ?: "") }
    var password by remember { mutableStateOf(initial?.password ?: "") }
    var anonymous by remember { mutableStateOf(initial?.isAnonymous ?: false) }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(title, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.headlineSmall)
            OutlinedTextField(name, { name = it }, label = { Label("Name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Label("Protocol")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per NetworkProtocol entry; the selected chip is the one equal to
                // protocol.
                NetworkProtocol.entries.forEach { p ->
                    FilterChip(
                        selected = protocol == p,
                        onClick = {
                            // The port follows the protocol while it is still the old default.
                            if (port == protocol.defaultPort.toString()) port = p.defaultPort.toString()
                            protocol = p
                        },
                        label = { Text(p.name) }
                    )
                }
            }
            OutlinedTextField(host, { host = it }, label = { Label("Host/IP Address") }, placeholder = { Label("192.168.1.100") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // Non-digits are stripped as typed, so "44a5" becomes "445"; an empty field, or one
            // too long for an Int, saves as the protocol's default port.
            OutlinedTextField(port, { port = it.filter(Char::isDigit) }, label = { Label("Port") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // A blank path saves as "/".
            OutlinedTextField(path, { path = it }, label = { Label("Path") }, placeholder = { Label("/") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(anonymous, { anonymous = it })
                Text("Anonymous")
            }
            // Anonymous only hides the credential fields; their values are kept and still saved
            // alongside isAnonymous.
            if (!anonymous) {
                OutlinedTextField(username, { username = it }, label = { Label("Username") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(password, { password = it }, label = { Label("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            }
            // Buttons packed to the right, 8dp apart.
            Row(Modifier.fillMaxWidth().padding(bottom = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                TextButton(onClick = onDismiss) { Text("Cancel", fontWeight = FontWeight.Medium) }
                // Enabled only with a non-blank name and host. A new connection is built first so
                // its own defaults fill whatever the form does not set; name and host are trimmed,
                // while username and password are saved as typed.
                Button(
                    enabled = name.isNotBlank() && host.isNotBlank(),
                    onClick = {
                        val base = initial ?: NetworkConnection(name = name, protocol = protocol, host = host)
                        onSave(
                            base.copy(
                                name = name.trim(), protocol = protocol, host = host.trim(),
                                port = port.toIntOrNull() ?: protocol.defaultPort, path = path.ifBlank { "/" },
                                username = username, password = password, isAnonymous = anonymous,
                            )
                        )
                    }
                ) { Text("Save", fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}
