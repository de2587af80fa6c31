/*
 * Runs the iPlay repository against a MediaServer that is started before and stopped after each
 * test. One test logs in, checks that the returned site carries the Basic credential, and then
 * passes that site to the factory-built suspend API to list albums. The other test logs in with a
 * wrong password and expects the thrown exception to carry the server's HTTP status.
 */
package top.bravelix.app.iplay.api.iplay

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.mediaserver.MediaServer
import top.bravelix.app.iplay.common.api.DataSourceApiFactory

@RunWith(RobolectricTestRunner::class)
class iPlayApiRepositoryTest {
    private val server = MediaServer()
    /**
     * This is a getter, so server.baseUrl is read at each use, which is after start has run.
     */
    private val base get() = server.baseUrl

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun loginThenListAlbums() = runBlocking {
        val site = iPlayApiRepository.login(base, server.user, server.password)
        // The expected token is "Basic " followed by the Base64 of "user:password", the standard
        // HTTP Basic form.
        assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("${server.user}:${server.password}".toByteArray()), site.accessToken)

        val api = DataSourceApiFactory.createSuspendApi(DataSourceApiFactory.ApiType.IPLAY, base, site)
        val album = api.getAlbums().first()
        assertEquals("Movies", album.title)
        assertEquals("$base/Items/${album.id}/Images/Backdrop", album.backdrop)
    }

    @Test
    fun rejectedLoginCarriesTheServerCode() {
        // runBlocking sits inside the lambda so that the exception escapes to assertThrows instead
        // of failing the test.
        val error = assertThrows(iPlayServerException::class.java) {
            runBlocking { iPlayApiRepository.login(base, server.user, "nope") }
        }
        assertEquals(401, error.statusCode)
    }
}
