/*
 * Drives the iCast renderer service end to end under Robolectric. LoopbackRenderer starts it with
 * SSDP on loopback. The app's own DLNA client then reads the device description from the endpoint
 * in CastStatusStore and casts a URL, and the test checks the player intent this produces and the
 * transport state the store then holds. Later AVTransport actions are posted as raw SOAP through
 * the soap helper. A second test makes startup fail and checks that the error is recorded and the
 * service stops itself. Both tests share the static CastStatusStore, which the After hook resets.
 */
package top.bravelix.app.icast

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.bravelix.app.iplay.ex.cast.dlna.DlnaClientService
import top.bravelix.app.iplay.ex.cast.dlna.DlnaXml
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import java.net.HttpURLConnection
import java.net.URL

/** The renderer service: a SOAP client on 127.0.0.1 casts a URL, the player opens with it, the transport follows. */
@RunWith(RobolectricTestRunner::class)
class CastRendererServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Destroys the controller that LoopbackRenderer.start kept and clears the renderer state, so
     * the next test starts from a stopped renderer; after the failure test there is no kept
     * controller and only the state is cleared.
     */
    @After fun stop() = LoopbackRenderer.stop()

    @Test
    fun castUrlOpensThePlayerAndTransportFollows() {
        LoopbackRenderer.start()
        // The running renderer publishes its description URL as the endpoint, so fetching it gives
        // the same device the cast client would find.
        val location = CastStatusStore.snapshot().endpoint
        val device = DlnaXml.parseDeviceDescription(location, URL(location).readText())!!
        // play goes through the real client, which sends SetAVTransportURI (the log check below
        // proves it) and then Play; getOrThrow turns a failed Result into a test failure.
        runBlocking { DlnaClientService(OkHttpClient()).play(device, "http://127.0.0.1:9/clip.mp4", "Clip") }.getOrThrow()

        // nextStartedActivity also takes the intent off Robolectric's queue, which is what lets
        // the assertNull after the later Play mean that no new activity was started.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, opened.component?.className)
        assertEquals("http://127.0.0.1:9/clip.mp4", opened.dataString)
        assertEquals("Clip", opened.getStringExtra("title"))
        assertEquals("icast", opened.getStringExtra("launch_source"))
        val status = CastStatusStore.snapshot()
        assertEquals(listOf("PLAYING", "Clip", "http://127.0.0.1:9/clip.mp4"), listOf(status.transportState, status.currentTitle, status.currentUrl))
        assertTrue(status.logs.any { it.endsWith("[SOAP] AVTransport#SetAVTransportURI") })

        // Pause moves the transport to PAUSED_PLAYBACK, which GetTransportInfo then reports in its
        // response body.
        soap(device.avTransportControlUrl, "Pause")
        assertTrue(soap(device.avTransportControlUrl, "GetTransportInfo").contains("<CurrentTransportState>PAUSED_PLAYBACK</CurrentTransportState>"))
        // Play after a pause resumes the open player; after Stop it opens the player again.
        soap(device.avTransportControlUrl, "Play")
        // Play while paused starts no activity, so the queue stays empty.
        assertNull(shadowOf(app).nextStartedActivity)
        soap(device.avTransportControlUrl, "Stop")
        // Stop is already in the status store when the SOAP response returns, with no looper run
        // in between.
        assertEquals("STOPPED", CastStatusStore.snapshot().transportState)
        soap(device.avTransportControlUrl, "Play")
        assertEquals("http://127.0.0.1:9/clip.mp4", shadowOf(app).nextStartedActivity?.dataString)
    }

    @Test
    fun aRendererThatCannotStartReportsWhy() {
        // Clears state an earlier test may have left, so the error checked below can only come
        // from this start.
        CastStatusStore.setRendererState(false, "", null, null)
        // An interface that does not exist leaves the renderer with no LAN IPv4 address, which is
        // the failure whose message is checked below.
        GlobalContext.get().get<PlayerPreferences>().dlnaSsdpInterface.set("no-such-interface")
        // Built here rather than through LoopbackRenderer.start, because that helper checks that
        // the renderer is running and would fail.
        val service = Robolectric.buildService(CastRendererService::class.java).create().startCommand(0, 1)
        // The error appears asynchronously, so the main looper is run until it does, for up to 10
        // s.
        assertTrue(LoopbackRenderer.until { CastStatusStore.snapshot().error.isNotEmpty() })
        assertEquals("No local LAN IPv4 address is available", CastStatusStore.snapshot().error)
        assertFalse(CastStatusStore.snapshot().running)
        // Stopped, so the dashboard's Start makes a new one.
        assertTrue(LoopbackRenderer.until { shadowOf(service.get()).isStoppedBySelf })
    }

    /**
     * Posts one AVTransport action with InstanceID 0 and Speed 1, the same arguments for every
     * action, and returns the response body; any status other than 200 fails the test.
     */
    private fun soap(url: String, action: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
        // The SOAPAction header gives the service type and action name in quotes, and the envelope
        // body repeats the action as its element name.
        connection.setRequestProperty("SOAPAction", "\"urn:schemas-upnp-org:service:AVTransport:1#$action\"")
        connection.outputStream.use {
            it.write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:$action " +
                "xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed></u:$action></s:Body></s:Envelope>").toByteArray())
        }
        assertEquals(200, connection.responseCode)
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
