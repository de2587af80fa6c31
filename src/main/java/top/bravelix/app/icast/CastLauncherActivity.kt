/*
 * Runs the launcher screen for a DLNA/UPnP renderer. The activity starts the renderer foreground
 * service on create. While started, it copies CastStatusStore snapshots into Compose state and
 * feeds them to a dashboard built from the composables below. User actions come back as callbacks.
 * They start or stop the service, save the chosen player kernel through CastPreferences, clear the
 * store's log, or open PlayerActivity with the store's current media URL and title. Listener
 * registration spans onStart to onStop, and onStart does not re-read the store. After a stop, the
 * screen catches up only on the store's next change.
 */
package top.bravelix.app.icast

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity

/**
 * As a CastStatusStore.Listener, it receives pushed snapshots. Both properties are Compose state,
 * so assigning either one recomposes the content set in onCreate.
 */
class CastLauncherActivity : ComponentActivity(), CastStatusStore.Listener {
    /**
     * Seeded from the store at construction so the first frame has data before any callback
     * arrives. After that only onCastStatusChanged replaces it.
     */
    private var snapshot by mutableStateOf(CastStatusStore.snapshot())
    /**
     * This default holds only until onCreate loads the saved kernel. If the value matches none of
     * KernelSelector's labels, every kernel button is drawn outlined.
     */
    private var selectedKernel by mutableStateOf("MPV")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved choice is loaded before setContent, so the first composition already shows it.
        selectedKernel = CastPreferences.playerKernel(this)
        requestNotificationPermission()
        // Runs on every onCreate, including recreation after a configuration change. A service
        // started with startForegroundService must call startForeground soon after it starts.
        startRendererService()
        setContent {
            ICastTheme {
                // The toggle decides from the last delivered snapshot, which is what the screen
                // shows. Choosing a kernel updates state, then the saved preference, then the
                // store log.
                ICastDashboard(
                    snapshot = snapshot,
                    selectedKernel = selectedKernel,
                    onToggleRenderer = {
                        if (snapshot.running) stopRendererService() else startRendererService()
                    },
                    onOpenPlayer = { openSharedPlayer() },
                    onSelectKernel = {
                        selectedKernel = it
                        CastPreferences.setPlayerKernel(this, it)
                        CastStatusStore.appendLog("Player", "Player kernel set to $it")
                    },
                    onClearLogs = { CastStatusStore.clearLogs() },
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with removeListener in onStop, so callbacks reach this activity only while it is
        // started.
        CastStatusStore.addListener(this)
    }

    override fun onStop() {
        CastStatusStore.removeListener(this)
        super.onStop()
    }

    override fun onCastStatusChanged(snapshot: CastStatusStore.Snapshot) {
        // runOnUiThread runs the block at once on the main thread and posts it otherwise. The
        // state write therefore always lands on the UI thread, whichever thread the store calls
        // from.
        runOnUiThread { this.snapshot = snapshot }
    }

    private fun startRendererService() {
        startForegroundService(Intent(this, CastRendererService::class.java))
    }

    private fun stopRendererService() {
        stopService(Intent(this, CastRendererService::class.java))
        // The store is marked stopped right after stopService, so the button flips to Start
        // without waiting for the service to report.
        CastStatusStore.setRendererState(false, "", "iCast Android", "DLNA renderer stopped")
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on. Below
        // that, nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous. onCreate goes on to start the service whatever the user
            // answers.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 100)
        }
    }

    private fun openSharedPlayer() {
        // Reads the store directly rather than the mirrored snapshot, so a callback still queued
        // on the UI thread cannot leave it with an older URL.
        val current = CastStatusStore.snapshot()
        // The URL travels both as intent data and as the "uri" extra, and the kernel travels under
        // two keys. If the store's URL is empty, Uri.parse gives an empty Uri and the player is
        // still launched. SINGLE_TOP delivers the intent to an existing PlayerActivity if one is
        // on top.
        val intent = Intent(this, PlayerActivity::class.java)
            .setAction(Intent.ACTION_VIEW)
            .setData(Uri.parse(current.currentUrl))
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra("uri", current.currentUrl)
            .putExtra("launch_source", "icast")
            .putExtra("player_kernel", selectedKernel)
            .putExtra(IPlayPlaybackQueryUtil.EXTRA_KERNEL_TYPE, selectedKernel)
            .putExtra("title", current.currentTitle)
        startActivity(intent)
    }
}

/**
 * This composable is stateless. Everything comes from snapshot and selectedKernel, and every action is
 * handed back through the callbacks.
 */
@Composable
fun ICastDashboard(
    snapshot: CastStatusStore.Snapshot,
    selectedKernel: String,
    onToggleRenderer: () -> Unit,
    onOpenPlayer: () -> Unit,
    onSelectKernel: (String) -> Unit,
    onClearLogs: () -> Unit
) {
    // Sections run top to bottom: brand header, action buttons, kernel picker, status card, log
    // card. The outer column scrolls as a whole inside the system bar insets.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Surface(shape = RoundedCornerShape(18.dp), color = Color.Transparent) {
                    // The factory runs when this node enters composition, and there is no update
                    // block. The inflated icon view therefore stays as built across
                    // recompositions.
                    AndroidView(
                        modifier = Modifier.size(52.dp),
                        factory = {
                            android.view.LayoutInflater.from(it)
                                .inflate(R.layout.app_icast_brand_icon, null, false)
                        }
                    )
                }
                // The weight gives the title column all width left after the 52dp icon and
                // spacing.
                Column(modifier = Modifier.weight(1f)) {
                    Text("iCast", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
                    Text("DLNA/UPnP MediaRenderer", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The icon and label both key off snapshot.running, so they always agree with the
                // toggle's action.
                Button(onClick = onToggleRenderer, modifier = Modifier.weight(1f)) {
                    Icon(
                        imageVector = if (snapshot.running) Icons.Rounded.Stop else Icons.Rounded.PlayArrow,
                        contentDescription = null
                    )
                    Text(text = if (snapshot.running) "Stop" else "Start", modifier = Modifier.padding(start = 8.dp))
                }
                OutlinedButton(onClick = onOpenPlayer, modifier = Modifier.weight(1f)) {
                    // The label is a static inflated view and does not change with state. The cast
                    // throws ClassCastException if the layout's root is not an
                    // android.widget.Button.
                    AndroidView(
                        modifier = Modifier.fillMaxWidth(),
                        factory = {
                            android.view.LayoutInflater.from(it)
                                .inflate(R.layout.app_icast_config_button, null, false) as android.widget.Button
                        }
                    )
                }
            }
            KernelSelector(kernel = selectedKernel, onKernelSelected = onSelectKernel)

            // Both cards read the same snapshot, so status and log come from one store state.
            StatusCard(snapshot = snapshot)
            LogCard(logs = snapshot.logs, onClearLogs = onClearLogs)
        }
    }
}

@Composable
private fun LogCard(logs: List<String>, onClearLogs: () -> Unit) {
    // Remembered per LogCard so the log's scroll position survives recomposition when new lines
    // arrive.
    val scrollState = rememberScrollState()
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Logs",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium
                )
                OutlinedButton(onClick = onClearLogs) {
                    AndroidView(
                        modifier = Modifier.wrapContentSize(),
                        factory = {
                            android.view.LayoutInflater.from(it)
                                .inflate(R.layout.app_icast_log_clear_button, null, false)
                        }
                    )
                }
            }
            // Background comes before verticalScroll, so the tinted box stays put while the text
            // and its padding scroll. Its height is clamped between 96dp and 220dp. An empty list
            // shows a placeholder.
            Text(
                text = if (logs.isNotEmpty()) logs.joinToString(separator = "\n") else "No logs yet",
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 96.dp, max = 220.dp)
                    .background(
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .verticalScroll(scrollState)
                    .padding(12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

@Composable
private fun KernelSelector(kernel: String, onKernelSelected: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "Player Kernel",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The selected label gets a filled Button and the others get OutlinedButtons, each
            // taking a third of the width. Tapping the already selected kernel still calls
            // onKernelSelected. In the activity, that saves the preference again and appends
            // another log line.
            listOf("MPV", "VLC", "EXO").forEach { item ->
                if (item == kernel) {
                    Button(
                        onClick = { onKernelSelected(item) },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(text = item)
                    }
                } else {
                    OutlinedButton(
                        onClick = { onKernelSelected(item) },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(text = item)
                    }
                }
            }
        }
    }
}

@Composable
private fun StatusCard(snapshot: CastStatusStore.Snapshot) {
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            StatusRow("Status", if (snapshot.running) "Running" else "Stopped")
            // Blank strings show as "-" so each row keeps its label and height.
            StatusRow("Endpoint", snapshot.endpoint.ifBlank { "-" })
            StatusRow("State", snapshot.transportState.ifBlank { "-" })
            // Blank parts are dropped before joining. A title "Movie" with an empty URL shows
            // "Movie" with no trailing newline. Both blank join to "" and then show "-".
            StatusRow(
                "Media",
                listOf(snapshot.currentTitle, snapshot.currentUrl)
                    .filter { it.isNotBlank() }
                    .joinToString(separator = "\n")
                    .ifBlank { "-" }
            )
            // The error row appears only while stopped. An error set while running stays hidden
            // until the renderer stops.
            if (!snapshot.running && snapshot.error.isNotBlank()) {
                StatusRow("Error", snapshot.error, isError = true)
            }
        }
    }
}

@Composable
private fun StatusRow(label: String, value: String, isError: Boolean = false) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        // Media allows 4 lines because it can hold a title and a URL; other values allow 2. The
        // limit keys on the label text, so renaming "Media" drops it to 2.
        Text(
            text = value,
            color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (label == "Media") 4 else 2
        )
    }
}

@Composable
fun ICastTheme(content: @Composable () -> Unit) {
    // The fixed dark scheme is applied regardless of the system theme. Color roles not listed keep
    // darkColorScheme's defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Color(0xFFE8B5EF),
            onPrimary = Color(0xFF472150),
            primaryContainer = Color(0xFF5F3768),
            onPrimaryContainer = Color(0xFFFCD6FF),
            secondaryContainer = Color(0xFF524153),
            background = Color(0xFF161217),
            onBackground = Color(0xFFEAE0E7),
            surface = Color(0xFF231E23),
            onSurface = Color(0xFFEAE0E7),
            surfaceVariant = Color(0xFF4C444C),
            onSurfaceVariant = Color(0xFFCFC3CD)
        ),
        content = content
    )
}
