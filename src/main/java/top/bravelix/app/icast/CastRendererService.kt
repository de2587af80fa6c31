package top.bravelix.app.icast

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import org.koin.android.ext.android.inject
import top.bravelix.app.icast.dlna.DlnaRendererServer
import top.bravelix.app.icast.dlna.DlnaSsdpServer
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import java.util.concurrent.Executors

/**
 * Keeps the DLNA renderer (HTTP/SOAP server and SSDP announcer) running in the foreground, with a
 * notification that leads back to the dashboard. Its state goes to CastStatusStore.
 */
class CastRendererService : Service() {
    private val preferences: PlayerPreferences by inject()
    // Sockets are opened and closed off the main thread, one step after another.
    private val worker = Executors.newSingleThreadExecutor()
    private var server: DlnaRendererServer? = null
    private var multicastLock: WifiManager.MulticastLock? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        showNotification(getString(R.string.icast_waiting))
        // Without the lock Android drops the multicast searches of control points.
        multicastLock = (applicationContext.getSystemService(WIFI_SERVICE) as WifiManager)
            .createMulticastLock("icast").apply {
                setReferenceCounted(false)
                acquire()
            }
        DlnaSsdpServer.ssdpAddress = preferences.dlnaSsdpAddress.get()
        DlnaSsdpServer.ssdpPort = preferences.dlnaSsdpPort.get()
        DlnaSsdpServer.ssdpInterface = preferences.dlnaSsdpInterface.get()
        val server = DlnaRendererServer(
            CastPreferences.rendererUuid(this),
            CastPlayerRenderer(applicationContext),
            CastPreferences.rendererPort(this),
        )
        this.server = server
        worker.execute {
            try {
                server.startRenderer()
                CastStatusStore.markRendererActive(server.presentationUrl(), server.friendlyName)
                showNotification(getString(R.string.icast_running) + "\n" + server.presentationUrl())
            } catch (e: Exception) {
                server.stopRenderer()
                CastStatusStore.setRendererState(false, "", server.friendlyName, e.message ?: e.javaClass.name)
                // Stopped, so the dashboard's Start creates the service, and tries, again.
                stopSelf()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        val server = server
        worker.execute { server?.stopRenderer() }
        worker.shutdown()
        multicastLock?.release()
        super.onDestroy()
    }

    private fun showNotification(text: String) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, CastLauncherActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_icast)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setContentIntent(open)
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private companion object {
        const val CHANNEL = "icast"
        const val NOTIFICATION_ID = 0x1ca5
    }
}
