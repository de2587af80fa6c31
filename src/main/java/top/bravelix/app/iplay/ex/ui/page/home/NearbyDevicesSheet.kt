/*
 * Lists the DLNA renderers found by a playback manager, which comes from Koin unless one is passed
 * in, inside a modal bottom sheet. The manager's devices, connected device and scanning flag are
 * collected as Compose state, so the sheet redraws whenever any of them changes. A scan starts
 * once when the sheet enters composition and again on each refresh tap. While a scan runs, the
 * header shows a spinner in place of the refresh button. Each row compares its id with the
 * connected device's id, both to mark that row and to choose between connect and disconnect on
 * tap.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.cast.dlna.DlnaPlaybackManager
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * The DLNA renderers on the network. Opening the sheet scans; tapping a renderer makes it the cast
 * target of the playback manager (tapping the connected one disconnects).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NearbyDevicesSheet(
    onDismiss: () -> Unit,
    manager: DlnaPlaybackManager = koinInject()
) {
    val devices by manager.devices.collectAsState()
    val connected by manager.connectedDevice.collectAsState()
    val scanning by manager.isScanning.collectAsState()
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so this runs once each time the sheet enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { manager.scan() }

    // The drag handle is drawn inline with the same 32x4 dp pill that SheetDragHandle draws,
    // because that function is private to its own file.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        dragHandle = {
            Surface(
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .size(width = 32.dp, height = 4.dp),
                shape = RoundedCornerShape(2.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
            ) {}
        }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 makes the title take all the spare width and pushes the spinner or the
            // refresh button to the row's end.
            Text(
                stringResource(R.string.pref_nearby_playback_title),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // The spinner takes the refresh button's place, so no second scan can be started from
            // this header while one is running.
            if (scanning) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            } else {
                IconButton(onClick = { scope.launch { manager.scan() } }) {
                    Icon(
                        imageVector = getVector(com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_arrow_clockwise_24_filled),
                        contentDescription = stringResource(R.string.refresh),
                    )
                }
            }
        }
        // An empty list reads as scanning while a scan runs and as no devices once it has ended.
        if (devices.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(if (scanning) R.string.pref_nearby_devices_scanning else R.string.pref_nearby_devices_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Keyed by device id, so rows keep their identity when the list reorders.
                // LazyColumn throws if two devices share an id.
                items(devices, key = { it.id }) { device ->
                    val isConnected = device.id == connected?.id
                    // Matching is done by id, so a device object that a later scan replaces still
                    // shows as connected. With nothing connected, connected?.id is null and no row
                    // is marked.
                    ListItem(
                        modifier = Modifier.clickable {
                            // Connect and disconnect are called straight from the click handler,
                            // unlike scan, which the refresh button launches in the coroutine
                            // scope.
                            if (isConnected) manager.disconnect() else manager.connect(device)
                        },
                        leadingContent = {
                            Icon(getVector(com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_network_check_24_filled), null)
                        },
                        headlineContent = { Text(device.friendlyName) },
                        supportingContent = {
                            Text(if (isConnected) stringResource(R.string.pref_nearby_devices_connected) else device.location)
                        },
                        trailingContent = {
                            if (isConnected) Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.primary)
                        }
                    )
                }
            }
        }
    }
}
