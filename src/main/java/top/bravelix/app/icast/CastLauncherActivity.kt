package top.bravelix.app.icast

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity

class CastLauncherActivity : ComponentActivity(), CastStatusStore.Listener {
    private var snapshot by mutableStateOf(CastStatusStore.snapshot())
    private var selectedKernel by mutableStateOf("MPV")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved kernel replaces the "MPV" default before the first composition.
        selectedKernel = CastPreferences.playerKernel(this)
        requestNotificationPermission()
        startRendererService()
        setContent {
            ICastTheme {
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
        // Registered only between onStart and onStop, so the store never holds a stopped activity.
        CastStatusStore.addListener(this)
    }

    override fun onStop() {
        CastStatusStore.removeListener(this)
        super.onStop()
    }

    override fun onCastStatusChanged(snapshot: CastStatusStore.Snapshot) {
        // Callbacks are posted to the UI thread so the Compose state write happens there, whatever
        // thread the store notifies from.
        runOnUiThread { this.snapshot = snapshot }
    }

    private fun startRendererService() {
        // A service started this way must call startForeground within the system time limit.
        startForegroundService(Intent(this, CastRendererService::class.java))
    }

    private fun stopRendererService() {
        stopService(Intent(this, CastRendererService::class.java))
        // The store is marked stopped right away, so the toggle offers start on the next tap.
        CastStatusStore.setRendererState(false, "", "iCast Android", "DLNA renderer stopped")
    }

    private fun requestNotificationPermission() {
        // From Android 13 notifications need a runtime grant; without it the foreground service's
        // notification is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 100)
        }
    }

    private fun openSharedPlayer() {
        val current = CastStatusStore.snapshot()
        val intent = Intent(this, PlayerActivity::class.java)
            .setAction(Intent.ACTION_VIEW)
            .setData(Uri.parse(current.currentUrl))
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra("uri", current.currentUrl)
            .putExtra("launch_source", "icast")
            .putExtra("player_kernel", selectedKernel)
            .putExtra("iplay.kernel.type", selectedKernel)
            .putExtra("title", current.currentTitle)
        startActivity(intent)
    }
}
