/*
 * Runs two Robolectric UI tests with native graphics, each against its own local media server. The
 * first registers an in-memory key-value store and a site store through Bean. It points the rating
 * address at the server, logs in through the Emby repository and selects that site. It then builds
 * MainActivity and switches tabs by invoking the OnClick semantics action of nodes found by their
 * text, polling the main looper until text appears. The second hosts StarCollectionSection alone
 * in a TV-sized ComponentActivity and drives it with D-pad keys. Both reach semantics nodes by
 * walking the view tree down to each Compose root.
 */
package top.bravelix.app.iplay.ex.ui.page.star

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.mediaserver.MediaServer
import top.bravelix.app.iplay.api.emby.EmbyApiRepository
import top.bravelix.app.iplay.api.emby.EmbyRetrofitConfig
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.bean.factory.IKVStorageFactory
import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.store.SiteStore

// The Favourites tab on the main screen: what was favourited while another tab was shown is there when it is opened again.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StarTabTest {
    /**
     * Started as the instance is built. JUnit makes a new instance for each test method, so every
     * test has its own server, which stop() shuts down.
     */
    private val server = MediaServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun showsAnItemFavouritedSinceItWasLastOpened() {
        // A store of this test's own, kept in memory; ratings from the stand-in too.
        Bean.XSET(IKVStorage::class.java, IKVStorageFactory.create(null))
        // Created after the in-memory storage is registered, and registered as IAppStore before
        // MainActivity is built.
        val store = SiteStore.create()
        Bean.XSET(IAppStore::class.java, store)
        KoinJavaComponent.get<AdvancedPreferences>(AdvancedPreferences::class.java).ratingUrl.set(server.baseUrl)
        // login is a suspend call, so it runs blocking. The returned site is marked as Emby before
        // it is added and switched to.
        val site = runBlocking {
            EmbyApiRepository(EmbyRetrofitConfig.createEmbyApiService(server.baseUrl))
                .login(server.baseUrl, server.user, server.password)
        }.also { it.serverType = ServerType.Emby }
        store.addNewSite(site)
        store.switchSite(site)
        val root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView

        click(root, "Favorites")
        // Before anything is marked, the item must stay absent for 2 s: shows polls 20 times at
        // 100 ms and then returns false.
        assertFalse(shows(root, "Harbor Lights", seconds = 2))
        click(root, "Home")
        // Waiting for a Home title makes sure that tab has loaded, so the favourite is marked
        // while Favorites is not shown.
        assertTrue(shows(root, "Rust and Rain"))
        // Counted down in markFavorite's callback. await returns false after 10 s, which fails the
        // assertion.
        val marked = CountDownLatch(1)
        store.markFavorite("m-harbor", true) { marked.countDown() }
        assertTrue(marked.await(10, TimeUnit.SECONDS))

        click(root, "Favorites")
        assertTrue(texts(root).toString(), shows(root, "Harbor Lights"))
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp")
    fun onATvScreenTheViewMoreButtonTakesTheDpadFocusAndSelectOpensIt() {
        var opened = 0
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = host.get()
        // Takes an empty item list. The third lambda counts how often the section's button opens.
        activity.setContent { StarCollectionSection(MediaStarModel("Shows", MediaType.Series, emptyList()), {}, { opened++ }) }
        shadowOf(Looper.getMainLooper()).idle()
        // Keys go to the focused view, out of touch mode as on a TV.
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).requestFocusFromTouch()
        // DOWN moves focus onto the button and CENTER selects it. Each key is sent as a press and
        // a release, then the main looper runs for 300 ms.
        for (key in listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)) {
            activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
            activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        assertEquals(1, opened)
        // Closed, so that no frame of this screen is left pending for the next test's.
        host.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The tabs load on background threads: let the main looper run until the text shows.
    private fun shows(root: View, text: String, seconds: Int = 10): Boolean {
        // With the default of 10 seconds this is 100 rounds of 100 ms of main-looper time, and the
        // texts are checked after each round.
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (text in texts(root)) return true
        }
        return false
    }

    private fun click(root: View, label: String) {
        // Uses merged nodes, so a label's text counts on the clickable node that holds it. first
        // throws if no node has exactly that text together with a click action.
        val node = nodes(root).first { it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == label } && SemanticsActions.OnClick in it.config }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun texts(root: View) = nodes(root, merged = false).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    /**
     * Each Compose root is measured and laid out first, so its semantics reflect the latest state.
     * Views that are neither a root nor a group contribute nothing.
     */
    private fun nodes(view: View, merged: Boolean = true): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }
}
