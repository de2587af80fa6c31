package top.bravelix.app.iplay.api.emby

import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmbyApiRepositoryTest {

    /** A small Emby server: one user, one library with one movie. */
    private class FakeEmby : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            val body = HashMap<String, String>()
            if (session.method == Method.POST) session.parseBody(body)
            val p = session.parms
            val json = when {
                session.uri == "/emby/Users/authenticatebyname" ->
                    if (p["Username"] == "alice" && p["Pw"] == "secret")
                        """{"AccessToken":"tok","ServerId":"srv1","User":{"Name":"alice","Id":"u1"}}"""
                    else return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "")
                p["X-Emby-Token"] != "tok" -> return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "")
                session.uri == "/emby/Users/u1/Views" ->
                    """{"Items":[{"Id":"lib1","Name":"Movies","CollectionType":"movies","Primary":"tagA"}],"TotalRecordCount":1}"""
                session.uri == "/emby/Users/u1/Items" && p["ParentId"] == "lib1" ->
                    """{"Items":[{"Id":"m1","Name":" Film ","Type":"Movie","RunTimeTicks":54000000000,"ImageTags":{"Primary":"p1"},"UserData":{"IsFavorite":true}}],"TotalRecordCount":1}"""
                else -> return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", json)
        }
    }

    private val server = FakeEmby()
    private lateinit var base: String

    @Before
    fun start() {
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        base = "http://127.0.0.1:${server.listeningPort}"
    }

    @After
    fun stop() = server.stop()

    @Test
    fun loginThenBrowseALibrary() = runBlocking {
        val repository = EmbyApiRepository(EmbyRetrofitConfig.createEmbyApiService(base))
        val site = repository.login(base, "alice", "secret")
        assertEquals("srv1", site.id)
        assertEquals(base, site.endpoint.baseUrl)
        repository.siteModel = site

        val album = repository.getAlbums().single()
        assertEquals("Movies", album.title)
        assertEquals("$base/emby/Items/lib1/Images/Primary?tag=tagA", album.backdrop)

        val movie = repository.getMedias(mapOf("ParentId" to "lib1")).single()
        assertEquals("Film", movie.title)
        assertEquals("5400", movie.duration)
        assertEquals(true, movie.userData.isFavorite)
        assertEquals("$base/emby/Items/m1/Images/Primary?tag=p1", movie.image.primary)
    }

    @Test
    fun wrongPasswordIsAnAuthenticationError() {
        val repository = EmbyApiRepository(EmbyRetrofitConfig.createEmbyApiService(base))
        assertThrows(EmbyAuthenticationException::class.java) {
            runBlocking { repository.login(base, "alice", "wrong") }
        }
    }
}
