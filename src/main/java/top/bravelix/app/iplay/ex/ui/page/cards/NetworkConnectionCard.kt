/*
 * A stateless card: the connection and its status flags come from the caller, and each control
 * reports back through a callback carrying the connection, so nothing here changes the connection
 * itself. The status flags pick the bottom button row. The card body and the Browse button share
 * onClick.
 */
package top.bravelix.app.iplay.ex.ui.page.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection

/**
 * A saved connection: its address, connect or disconnect (browse once connected), edit, delete,
 * the auto-connect switch and the last error.
 */
@Composable
fun NetworkConnectionCard(
    connection: NetworkConnection,
    onConnect: (NetworkConnection) -> Unit,
    onDisconnect: (NetworkConnection) -> Unit,
    onEdit: (NetworkConnection) -> Unit,
    onDelete: (NetworkConnection) -> Unit,
    onClick: (NetworkConnection) -> Unit,
    onToggleAutoConnect: (NetworkConnection, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    isConnected: Boolean = false,
    isConnecting: Boolean = false,
    errorMessage: String? = null,
) {
    // The whole card calls onClick whether or not the connection is up; only the Browse button is
    // limited to the connected state.
    Card(modifier = modifier.fillMaxWidth().clickable { onClick(connection) }) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(connection.name, style = MaterialTheme.typography.titleMedium)
                    Text(
                        "${connection.protocol.name.lowercase()}://${connection.host}:${connection.port}${connection.path}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Icon buttons handle their own taps, so Edit and Delete do not also fire the
                // card's onClick.
                IconButton(onClick = { onEdit(connection) }) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit", tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                IconButton(onClick = { onDelete(connection) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.error)
                }
            }
            // Shown only when errorMessage is non-null.
            errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Auto-connect", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // checked always reflects connection.autoConnect; the switch only moves once the
                // caller passes a connection with the new value.
                Switch(checked = connection.autoConnect, onCheckedChange = { onToggleAutoConnect(connection, it) })
            }
            // spacedBy with Alignment.End packs the buttons to the right edge with 8dp between
            // them.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End), modifier = Modifier.fillMaxWidth()) {
                // Branch order decides: isConnecting wins even when isConnected is also true, and
                // with both false Connect is offered.
                when {
                    // Disabled with an empty handler, so taps during a connection attempt do
                    // nothing.
                    isConnecting -> FilledTonalButton(onClick = {}, enabled = false) {
                        CircularProgressIndicator(Modifier.size(16.dp).padding(end = 0.dp), strokeWidth = 2.dp)
                        Text("Connecting", Modifier.padding(start = 8.dp))
                    }
                    isConnected -> {
                        // Browse calls the same onClick as the card body.
                        FilledTonalButton(onClick = { onClick(connection) }) {
                            Icon(Icons.Default.FolderOpen, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
                            Text("Browse")
                        }
                        // Disconnect is offered only together with Browse, in the connected state.
                        FilledTonalButton(onClick = { onDisconnect(connection) }) {
                            Icon(Icons.Default.LinkOff, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
                            Text("Disconnect")
                        }
                    }
                    else -> FilledTonalButton(onClick = { onConnect(connection) }) {
                        Icon(Icons.Default.Link, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
                        Text("Connect")
                    }
                }
            }
        }
    }
}
