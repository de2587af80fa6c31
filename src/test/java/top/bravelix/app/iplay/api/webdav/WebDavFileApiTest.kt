/*
 * Checks WebDavFileApi's login callback against a FakeDav server on a free port: the right
 * password for bob must report true and a wrong one false. Koin, which the App started, is stopped
 * after each test.
 */
package top.bravelix.app.iplay.api.webdav

import fi.iki.elonen.NanoHTTPD
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebDavFileApiTest {

    /** A WebDAV root for bob:pw: PROPFIND with Depth 1 answers 207, other credentials 401. */
    private class FakeDav : NanoHTTPD("127.0.0.1", 0) {
        /**
         * Compared with the whole Authorization header, so any other user or password gets 401.
         */
        val expected = "Basic " + Base64.getEncoder().encodeToString("bob:pw".toByteArray())
        override fun serve(session: IHTTPSession): Response {
            if (session.headers["authorization"] != expected) {
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "")
            }
            // Only an authorized PROPFIND with Depth 1 gets a listing; any other request gets 405.
            if (session.method != Method.PROPFIND || session.headers["depth"] != "1") {
                return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, "text/plain", "")
            }
            return newFixedLengthResponse(Response.Status.MULTI_STATUS, "application/xml",
                """<?xml version="1.0"?><d:multistatus xmlns:d="DAV:"><d:response><d:href>/</d:href></d:response></d:multistatus>""")
        }
    }

    private val server = FakeDav()
    private lateinit var base: String

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, and the server threads are daemons. base is
        // built from listeningPort only after start.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        base = "http://127.0.0.1:${server.listeningPort}/dav"
    }

    @After
    fun stop() {
        server.stop()
        // The App started Koin; tests after this one start their own.
        stopKoin()
    }

    /**
     * Wraps the callback-style login in a future and waits up to 10 seconds; if no callback comes,
     * the wait ends in a TimeoutException.
     */
    private fun login(password: String): Boolean {
        val result = CompletableFuture<Boolean>()
        WebDavFileApi(base, "bob", password).login { result.complete(it) }
        return result.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun rightPasswordLogsIn() = assertEquals(true, login("pw"))

    @Test
    fun wrongPasswordIsRefused() = assertEquals(false, login("nope"))
}
