/*
 * Runs MediaViewModel against a NanoHTTPD server on a free loopback port that answers only the
 * item and similar-items requests for m1. setUp starts the server and passes the application, JSON
 * adapter, storage and a thread pool to Bean.XSET. It then builds a SiteStore pointing at the
 * server and makes its one site current. The test polls the view model's state, pumping the main
 * looper between checks, until both the detail and the similar list are in.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import android.app.Application
import android.os.Looper
import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.bravelix.app.iplay.bean.IJSONAdapter
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.bean.factory.IKVStorageFactory
import top.bravelix.app.iplay.common.model.SiteEndpointModel
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.UserModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.store.SiteStore
import top.bravelix.app.iplay.util.JacksonJSONAdapter

// The media page's job: open a movie, show its detail, favourite flag and similar titles, through
// the real store against a loopback Emby.
@RunWith(RobolectricTestRunner::class)
class MediaDetailTest {
    private class FakeEmby : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            // The token must arrive as the X-Emby-Token parameter (parms holds query parameters)
            // and equal the site's access token; otherwise every path gets 401.
            if (session.parms["X-Emby-Token"] != "tok") {
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "")
            }
            // Any other path leaves the when with a 404, so only these two requests yield data.
            val json = when (session.uri) {
                "/emby/Users/u1/Items/m1" ->
                    """{"Id":"m1","Name":"Film","Type":"Movie","ProductionYear":1999,"UserData":{"IsFavorite":true}}"""
                "/emby/Items/m1/Similar" ->
                    """{"Items":[{"Id":"m2","Name":"Other","Type":"Movie"}],"TotalRecordCount":1}"""
                else -> return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", json)
        }
    }

    private val server = FakeEmby()
    private lateinit var app: Application

    @Before
    fun setUp() {
        // The true argument makes the server's threads daemons.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        app = RuntimeEnvironment.getApplication()
        Bean.XSET(Application::class.java, app)
        Bean.XSET(IJSONAdapter::class.java, JacksonJSONAdapter())
        Bean.XSET(IKVStorage::class.java, IKVStorageFactory.create(null))
        // With an unbounded queue the pool never grows past its 2 core threads.
        Bean.XSET(ThreadPoolExecutor::class.java, ThreadPoolExecutor(2, 4, 1, TimeUnit.SECONDS, LinkedBlockingQueue()))
        val store = SiteStore.create()
        Bean.XSET(IAppStore::class.java, store)
        val site = SiteModel.builder()
            .serverType(ServerType.Emby)
            .endpoint(SiteEndpointModel.builder().protocol("http").host("127.0.0.1").port(server.listeningPort).path("").build())
            .user(UserModel.builder().id("u1").siteId("srv1").username("alice").accessToken("tok").build())
            .build()
        store.addNewSite(site)
        store.switchSite(site)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun openingAMovieLoadsItsDetailAndSimilarTitles() {
        val model = MediaViewModel(app)
        model.initialize("m1", "Film")
        // Real-time 10 s limit. Each pass runs posted main-looper work, then sleeps so pool
        // threads can finish their requests.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline &&
            (model.mediaUiState.value.detailMedia == null || model.mediaUiState.value.similar.isEmpty())) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val state = model.mediaUiState.value
        assertEquals("Film", state.detailMedia?.name)
        assertEquals("m1", state.media?.id)
        // Taken from UserData.IsFavorite in the detail response.
        assertTrue(state.isFavorite)
        assertEquals(listOf("Other"), state.similar.map { it.name })
        assertEquals(false, state.isLoading)
    }
}
