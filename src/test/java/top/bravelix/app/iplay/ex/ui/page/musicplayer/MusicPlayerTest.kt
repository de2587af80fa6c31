package top.bravelix.app.iplay.ex.ui.page.musicplayer

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.mediaserver.MediaServer
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginUiState
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginViewModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import java.time.Duration

// The music player screen's model against a site on the stand-in media server, bound to the real audio service.
@RunWith(RobolectricTestRunner::class)
class MusicPlayerTest {
    private val server = MediaServer()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var store: IAppStore
    private var siteId: String? = null

    @Before
    fun start() {
        server.start()
        store = Bean.XGET(IAppStore::class.java)
        val before = store.sites.orEmpty().toSet()
        val login = SiteLoginViewModel(app)
        login.updateServerType(ServerType.Emby)
        login.updateServerUrl(server.baseUrl)
        login.updateUsername(server.user)
        login.updatePassword(server.password)
        login.validateAndLogin()
        waitFor { login.uiState.value is SiteLoginUiState.Success }
        // single fails if the login added no site or more than one.
        val site = store.sites!!.single { it !in before }
        siteId = site.id
        store.switchSite(site)
    }

    @After
    fun stop() {
        server.stop()
        store.sites.orEmpty().filter { it.id == siteId }.forEach { store.removeSite(it) }
        store.save()
        stopKoin()
    }

    /**
     * The closing assert checks done() once more, so a condition met just at the deadline still
     * passes.
     */
    private fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun anAlbumFromAHomeRowQueuesItsTracksAndShowsTheLyricsInTime() {
        // The Home row of the music library puts the album where the player looks for it.
        var row: List<String>? = null
        // A null result becomes an empty list. That still ends the wait, and the check below then
        // fails with the row in its message.
        store.getAlbumLatestMedias("lib-music") { row = it.orEmpty().map { m -> m.id } }
        waitFor { row != null }
        assertTrue(row.toString(), "a-tide" in row!!)

        val controller = Robolectric.buildService(AudioPlaybackService::class.java).create()
        val service = controller.get()
        // Any bindService for this component now gets this service's binder, so the model talks to
        // the instance built here.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioPlaybackService::class.java), service.onBind(Intent())
        )
        val model = MusicPlayerViewModel(app)
        // Lets the binding's connection callback run before initialize.
        shadowOf(Looper.getMainLooper()).idle()
        // As HomeScreen opens it: autoPlay off, then the play button.
        model.initialize("a-tide", "Low Tide", false)
        waitFor { service.playbackState.value.playlist.size == 3 && model.uiState.value.hasLyrics }
        assertEquals(listOf("t-tide-1", "t-tide-2", "t-tide-3"), service.playbackState.value.playlist.map { it.id })
        assertEquals("Salt Morning", model.uiState.value.track?.title)
        assertEquals("Salt on the window", model.uiState.value.lyrics.first().text)

        model.play()
        waitFor { service.playbackState.value.isPlaying }
        // The lyrics follow the position: past two seconds the third line (at 00:02) is the current one.
        repeat(30) { if (service.playbackState.value.currentPosition < 2_000) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        // The loop above idles in 100 ms steps only while the position is under 2000, for at most
        // 3 s. This check keeps the lyric check that follows between 2 and 3 s.
        assertTrue(service.playbackState.value.currentPosition < 3_000)
        // Index 2 is the line stamped 00:02, the third from the start.
        assertEquals(2, model.uiState.value.currentLyricIndex)

        // At the end of the 4 s track the queue moves on to the next one.
        repeat(30) { if (service.playbackState.value.currentTrackIndex == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        // The loop above idles up to 30 steps of 100 ms while index 0 still plays. Starting past 2
        // s, the rest of the 4 s track ends within them.
        assertEquals("t-tide-2", service.playbackState.value.currentTrack?.id)
        controller.destroy()
    }
}
