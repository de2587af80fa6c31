package top.bravelix.app.iplay.api.iplay

import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.bravelix.app.iplay.common.api.DataSourceApiFactory

@RunWith(RobolectricTestRunner::class)
class iPlayApiRepositoryTest {

    /** An iPlay server with one account (bob:pw) and one album; other credentials get code 401. */
    private class FakeIPlay : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            val json = when {
                session.headers["authorization"] != "Basic Ym9iOnB3" -> """{"code":401,"message":"bad credentials"}"""
                session.uri == "/public" -> """{"code":200,"message":"ok","data":{"id":"ip1","name":"Home","version":"2"}}"""
                session.uri == "/media/albums" ->
                    """{"code":200,"data":[{"id":"a1","name":"Films","image":{"backdrop":"http://img/a1.jpg"}}]}"""
                else -> return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", json)
        }
    }

    private val server = FakeIPlay()
    private lateinit var base: String

    @Before
    fun start() {
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        base = "http://127.0.0.1:${server.listeningPort}"
    }

    @After
    fun stop() = server.stop()

    @Test
    fun loginThenListAlbums() = runBlocking {
        val site = iPlayApiRepository.login(base, "bob", "pw")
        assertEquals("ip1", site.id)
        assertEquals("Basic Ym9iOnB3", site.accessToken)

        val api = DataSourceApiFactory.createSuspendApi(DataSourceApiFactory.ApiType.IPLAY, base, site)
        val album = api.getAlbums().single()
        assertEquals("Films", album.title)
        assertEquals("http://img/a1.jpg", album.backdrop)
    }

    @Test
    fun rejectedLoginCarriesTheServerCode() {
        val error = assertThrows(iPlayServerException::class.java) {
            runBlocking { iPlayApiRepository.login(base, "bob", "nope") }
        }
        assertEquals(401, error.statusCode)
    }
}
