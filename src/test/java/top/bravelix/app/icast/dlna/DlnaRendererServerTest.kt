/*
 * Tests the DLNA renderer's HTTP and SOAP layer on its own. Each test runs a DlnaRendererServer on
 * a free local port, backed by a FakeRenderer that records calls into a DlnaMediaState instead of
 * playing media. The request helper sends plain GETs for the description documents, or SOAP posts
 * of AVTransport actions. The tests check both the HTTP answers and what the server passed to the
 * fake. One test parses the description with the client's own XML parser, and another casts
 * through DlnaClientService. The server is therefore checked against the app's cast client as well
 * as against raw requests.
 */
package top.bravelix.app.icast.dlna

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import top.bravelix.app.icast.CastStatusStore
import top.bravelix.app.iplay.ex.cast.dlna.DlnaClientService
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import top.bravelix.app.iplay.ex.cast.dlna.DlnaXml as ClientXml

// Robolectric because OkHttp's Android build looks for the Android platform.
@RunWith(RobolectricTestRunner::class)
class DlnaRendererServerTest {
    /**
     * Keeps only what the assertions read: the media from SetAVTransportURI, a count of play
     * calls, and the seek and speed values; pause, stop, volume and mute do nothing. state returns
     * the same object every time, so a test can set position and duration on it directly.
     */
    private class FakeRenderer : DlnaRenderer {
        val state = DlnaMediaState()
        var played = 0

        override fun setMedia(url: String, metadata: String, title: String) {
            state.url = url
            state.metadata = metadata
            state.title = title
        }
        override fun play() { played++; state.transportState = "PLAYING" }
        override fun pause() {}
        override fun stop() {}
        override fun seek(seconds: Double) { state.positionSeconds = seconds }
        override fun setVolume(volume: Int) {}
        override fun setMuted(muted: Boolean) {}
        override fun setSpeed(speed: Double) { state.speed = speed }
        override fun state() = state
    }

    private val renderer = FakeRenderer()
    /**
     * Binding port 0 lets the system pick a free port; the socket is closed right away so the
     * server can bind that port, and each test instance gets its own.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * u1 becomes the device's unique name, which the description test reads back as uuid:u1.
     */
    private val server = DlnaRendererServer("u1", renderer, port)
    private val base = "http://127.0.0.1:$port"

    // HTTP only: start() skips startRenderer's LAN lookup and SSDP.
    @Before fun start() = server.start()

    @After fun stop() = server.stop()

    /**
     * With no action this is a GET of path; with one it is a SOAP POST of that action, with args
     * placed after InstanceID 0. For status 400 and above the body is read from errorStream,
     * because HttpURLConnection's inputStream throws on those codes.
     */
    private fun request(path: String, action: String? = null, args: String = ""): Pair<Int, String> {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        if (action != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
            connection.setRequestProperty("SOAPAction", "\"urn:schemas-upnp-org:service:AVTransport:1#$action\"")
            val envelope = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" +
                "<u:$action xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>$args</u:$action></s:Body></s:Envelope>"
            connection.outputStream.use { it.write(envelope.toByteArray()) }
        }
        val code = connection.responseCode
        val stream = if (code >= 400) connection.errorStream else connection.inputStream
        return code to stream.bufferedReader().use { it.readText() }
    }

    @Test
    fun describesARendererTheCastClientAccepts() {
        val (code, body) = request("/description.xml")
        assertEquals(200, code)
        // The description URL is passed with the body, and the parsed control URL comes out as the
        // absolute base plus /AVTransport/action.
        val device = ClientXml.parseDeviceDescription("$base/description.xml", body)!!
        assertEquals("uuid:u1", device.uniqueDeviceName)
        assertEquals("iCast Android", device.friendlyName)
        assertEquals("$base/AVTransport/action", device.avTransportControlUrl)
        assertTrue(request("/dlna/AVTransport.xml").second.contains("<name>SetAVTransportURI</name>"))
        // An unknown path answers with a plain 404, not a SOAP fault.
        assertEquals(404, request("/nothing").first)
    }

    @Test
    fun setsUriPlaysAndReportsPosition() {
        val didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><item><dc:title>Big &amp; Small</dc:title>" +
            "<res>http://127.0.0.1/v.mp4</res></item></DIDL-Lite>"
        // CurrentURIMetaData carries DIDL-Lite as escaped text. Ampersands are escaped first, so
        // the title's &amp; becomes &amp;amp; and no &lt; gets escaped twice; the server unescapes
        // once back to didl.
        val escaped = didl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        // A blank CurrentURI falls back to the metadata's <res>.
        val (code, body) = request("/AVTransport/action", "SetAVTransportURI", "<CurrentURI> </CurrentURI><CurrentURIMetaData>$escaped</CurrentURIMetaData>")
        assertEquals(200, code)
        assertTrue(body.contains("<u:SetAVTransportURIResponse xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"))
        // The URL comes from the metadata's res element, because CurrentURI holds only a space.
        assertEquals("http://127.0.0.1/v.mp4", renderer.state.url)
        assertEquals("Big & Small", renderer.state.title)
        // The metadata reaches the renderer unescaped, exactly as built above.
        assertEquals(didl, renderer.state.metadata)
        assertTrue(CastStatusStore.snapshot().logs().any { it.endsWith("[SOAP] AVTransport#SetAVTransportURI") })

        // The Speed argument of Play sets the speed (2 here) as well as counting one play call.
        assertEquals(200, request("/AVTransport/action", "Play", "<Speed>2</Speed>").first)
        assertEquals(1, renderer.played)
        assertEquals(2.0, renderer.state.speed, 0.0)

        renderer.state.positionSeconds = 75.6
        renderer.state.durationSeconds = 3600.0
        val position = request("/AVTransport/action", "GetPositionInfo").second
        // Times come back as H:MM:SS with the fraction dropped, not rounded: 75.6 s gives 0:01:15
        // and 3600 s gives 1:00:00. The track metadata is escaped again inside the response.
        for (value in listOf("<RelTime>0:01:15</RelTime>", "<TrackDuration>1:00:00</TrackDuration>", "<TrackURI>http://127.0.0.1/v.mp4</TrackURI>", "<TrackMetaData>&lt;DIDL-Lite")) {
            assertTrue(value, position.contains(value))
        }

        // A REL_TIME target with a fraction is turned into seconds: 1*3600 + 2*60 + 3.5 = 3723.5.
        assertEquals(200, request("/AVTransport/action", "Seek", "<Unit>REL_TIME</Unit><Target>1:02:03.5</Target>").first)
        assertEquals(3723.5, renderer.state.positionSeconds, 0.0)
    }

    @Test
    fun castClientPlaysOnTheRenderer() {
        val device = ClientXml.parseDeviceDescription("$base/description.xml", request("/description.xml").second)!!
        // The URL has an escaped space and a query joined by &, and the title has an &, so both
        // must pass through the client's XML escaping and the server's unescaping unchanged.
        runBlocking { DlnaClientService(OkHttpClient()).play(device, "http://127.0.0.1/a%20b.mkv?x=1&y=2", "A & B") }.getOrThrow()
        assertEquals("http://127.0.0.1/a%20b.mkv?x=1&y=2", renderer.state.url)
        assertEquals("A & B", renderer.state.title)
        assertEquals(1, renderer.played)
    }

    @Test
    fun faultsOnUnknownActionsAndBadUris() {
        // Next is an action the server does not handle, so it answers HTTP 500 with a SOAP fault
        // that names the action.
        val (code, body) = request("/AVTransport/action", "Next")
        assertEquals(500, code)
        assertTrue(body.contains("<errorDescription>Unsupported action AVTransport#Next</errorDescription>"))

        // A relative URI is rejected with a fault, and the renderer's media stays unset.
        val relative = request("/AVTransport/action", "SetAVTransportURI", "<CurrentURI>v.mp4</CurrentURI>")
        assertEquals(500, relative.first)
        assertTrue(relative.second.contains("CurrentURI is invalid"))
        assertEquals(null, renderer.state.url)
    }
}
