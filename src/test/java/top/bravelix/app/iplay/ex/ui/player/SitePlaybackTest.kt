package top.bravelix.app.iplay.ex.ui.player

import android.os.Looper
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.mediaserver.MediaServer
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginUiState
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginViewModel
import top.bravelix.app.iplay.ex.ui.page.media.MediaViewModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * A site's item played from the media page's play call: the player opens the server's stream where
 * the server says the item was left, its pause and position reports reach the server, and the
 * server's resume list ("continue watching") then holds the new position.
 */
@RunWith(RobolectricTestRunner::class)
class SitePlaybackTest {
    private val server = MediaServer()
    private val store get() = Bean.XGET(IAppStore::class.java)
    private var siteId: String? = null

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() {
        server.stop()
        // The store is kept across test classes: leave it as found.
        store.sites.orEmpty().filter { it.id == siteId }.forEach { store.removeSite(it) }
        store.save()
    }

    private fun <T> await(block: (java.util.function.Consumer<T>) -> Unit): T? {
        val result = AtomicReference<T>()
        block { result.set(it) }
        awaitTrue { result.get() != null }
        return result.get()
    }

    @Test
    fun siteItemPlaysAndReportsProgressToTheServer() {
        val before = store.sites.orEmpty().toSet()
        val login = SiteLoginViewModel(RuntimeEnvironment.getApplication())
        login.updateServerType(ServerType.Emby)
        login.updateServerUrl(server.baseUrl)
        login.updateUsername(server.user)
        login.updatePassword(server.password)
        login.validateAndLogin()
        awaitTrue { login.uiState.value is SiteLoginUiState.Success }
        val site = store.sites!!.single { it !in before }
        siteId = site.id
        store.switchSite(site)
        assertTrue(await<MediaModel?> { store.getDetail("m-harbor", it) } != null)

        MediaViewModel.play(mapOf("id" to "m-harbor"), RuntimeEnvironment.getApplication())
        awaitTrue { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        awaitOpen(activity)
        assertEquals("m-harbor", activity.viewModel.playbackData?.itemId)
        // The item's name, not the stream's file name, titles the player and keys its saved state.
        assertEquals("Harbor Lights", activity.viewModel.mediaTitle.value)

        activity.player.seek(2)
        activity.player.pause()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, activity.viewModel.position.value)
        awaitTrue {
            val resume = await<List<MediaModel>?> { store.getResume(it) }.orEmpty()
            resume.any { it.id == "m-harbor" && it.userData?.playbackPositionTicks == 20_000_000L }
        }
        val resume = await<List<MediaModel>?> { store.getResume(it) }.orEmpty()
        assertEquals(20_000_000L, resume.single { it.id == "m-harbor" }.userData?.playbackPositionTicks)
    }
}
