package top.bravelix.app.iplay.ex.ui.page.home

import android.os.Looper
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

@RunWith(RobolectricTestRunner::class)
class SiteLoginViewModelTest {

    /** An Emby server that knows alice; its home page is titled "Family Emby". */
    private class FakeEmby : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            val body = HashMap<String, String>()
            if (session.method == Method.POST) session.parseBody(body)
            val p = session.parms
            return when {
                session.uri == "/emby/Users/authenticatebyname" && p["Username"] == "alice" && p["Pw"] == "secret" ->
                    newFixedLengthResponse(Response.Status.OK, "application/json",
                        """{"AccessToken":"tok","ServerId":"srv1","User":{"Name":"alice","Id":"u1"}}""")
                session.uri == "/" -> newFixedLengthResponse(Response.Status.OK, "text/html",
                    "<html><head><title>Family Emby</title></head></html>")
                else -> newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "")
            }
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
    fun stop() {
        server.stop()
        // The store is kept across test classes: leave it as found.
        val store = Bean.XGET(IAppStore::class.java)
        store.sites.orEmpty().filter { it.id == "srv1" }.forEach { store.removeSite(it) }
        store.save()
        // The App started Koin; tests after this one start their own.
        stopKoin()
    }

    private fun login(password: String): SiteLoginUiState {
        val model = SiteLoginViewModel(RuntimeEnvironment.getApplication())
        model.updateServerType(ServerType.Emby)
        model.updateServerUrl(base)
        model.updateUsername("alice")
        model.updatePassword(password)
        model.validateAndLogin()
        // The answer comes on another thread and is posted to the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        while (model.uiState.value == SiteLoginUiState.Loading && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return model.uiState.value
    }

    @Test
    fun loggingIntoEmbyAddsTheSiteToTheStore() {
        val state = login("secret")
        assertTrue(state.toString(), state is SiteLoginUiState.Success)
        val site = Bean.XGET(IAppStore::class.java).sites!!.single { it.id == "srv1" }
        assertEquals(ServerType.Emby, site.serverType)
        assertEquals(base, site.endpoint.baseUrl)
        assertEquals("Family Emby", site.remark)
    }

    @Test
    fun aWrongPasswordAddsNothing() {
        val state = login("wrong")
        assertTrue(state.toString(), state is SiteLoginUiState.Error)
        assertTrue(Bean.XGET(IAppStore::class.java).sites.orEmpty().none { it.id == "srv1" })
    }
}
