package top.bravelix.app.iplay.api.jellyfin

import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JellyfinApiRepositoryTest {

    /** A Jellyfin server that answers only clients sending the MediaBrowser header (with the token after login). */
    private class FakeJellyfin : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            val auth = session.headers["authorization"].orEmpty()
            val body = HashMap<String, String>()
            if (session.method == Method.POST) session.parseBody(body)
            val json = when {
                !auth.startsWith("MediaBrowser Client=") -> return unauthorized()
                session.uri == "/Users/AuthenticateByName" ->
                    if (body["postData"]?.contains("\"Pw\":\"pw\"") == true)
                        """{"AccessToken":"jt","ServerId":"jf1","User":{"Name":"carol","Id":"u9"}}"""
                    else return unauthorized()
                !auth.contains("Token=\"jt\"") -> return unauthorized()
                session.uri == "/Users/u9/Views" ->
                    """{"Items":[{"Id":"v1","Name":"Shows","CollectionType":"tvshows"}],"TotalRecordCount":1}"""
                else -> return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", json)
        }

        private fun unauthorized() = newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "")
    }

    private val server = FakeJellyfin()
    private lateinit var base: String

    @Before
    fun start() {
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        base = "http://127.0.0.1:${server.listeningPort}"
    }

    @After
    fun stop() = server.stop()

    @Test
    fun loginThenListLibraries() = runBlocking {
        val repository = JellyfinApiRepository(JellyfinRetrofitConfig.createJellyfinApiService(base))
        val site = repository.login(base, "carol", "pw")
        assertEquals("jf1", site.id)
        repository.siteModel = site

        val library = repository.getAlbums().single()
        assertEquals("Shows", library.title)
        assertEquals("$base/Items/v1/Images/Primary", library.backdrop)
    }
}
