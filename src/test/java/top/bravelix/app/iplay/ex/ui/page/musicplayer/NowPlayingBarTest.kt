/*
 * Starts an AudioPlaybackService with two tracks and binds it in the application. It then opens
 * MainActivity and reads its Compose semantics tree to find the now-playing bar. The bar is the
 * first clickable merged node whose texts include the tracks' artist, and its first text is taken
 * as the title. The test follows the bar as the service skips tracks, then invokes its click
 * action and looks for the album name among all unmerged texts.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.mediaserver.MediaServer
import top.bravelix.app.iplay.ex.MainActivity
import java.time.Duration

/** The main screen's now-playing bar follows the audio service and opens the music player. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NowPlayingBarTest {
    private val server = MediaServer()

    @Before
    fun start() { server.start() }

    @After
    fun stop() { server.stop() }

    /**
     * Every track shares this artist, which barNode uses to pick out the bar.
     */
    private fun track(id: String, title: String) =
        AudioTrack(id, title, "The Driftwoods", "Low Tide", 4_000, null, "${server.baseUrl}/Audio/$id/stream.m4a")

    @Test
    fun barFollowsTheServiceAndOpensThePlayer() {
        val controller = Robolectric.buildService(AudioPlaybackService::class.java).create()
        val service = controller.get()
        service.loadPlaylist(listOf(track("t-tide-1", "Salt Morning"), track("t-tide-2", "Gull Song")))
        // The music player screen binds the same service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), AudioPlaybackService::class.java), service.onBind(Intent())
        )
        // setup takes the activity through create, start and resume. The decor view is where the
        // semantics search begins.
        val root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        // If the bar never shows the first track, the message lists every text on screen.
        assertTrue(texts(root).toString(), shows(root) { bar(root) == "Salt Morning" })

        service.skipToNext()
        assertTrue(shows(root) { bar(root) == "Gull Song" })

        // Tapping the bar opens the music player on the bar's track, with its album.
        barNode(root)!!.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(texts(root).toString(), shows(root) { "Low Tide" in texts(root) })
        controller.destroy()
    }

    /**
     * Up to 50 rounds, each of 100 ms looper time plus a 100 ms real sleep. Returns true on the
     * first round where done holds.
     */
    private fun shows(root: View, done: () -> Boolean): Boolean {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(100)
        }
        return false
    }

    // The mini player comes before the (closed) queue rows, which show the same texts.
    private fun barNode(root: View) = nodes(root).firstOrNull { n ->
        SemanticsActions.OnClick in n.config && n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "The Driftwoods" }
    }

    /**
     * Null when no bar is found, so the comparisons above simply keep waiting.
     */
    private fun bar(root: View) = barNode(root)?.config?.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text

    private fun texts(root: View) = nodes(root, merged = false).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    /**
     * Walks the view tree down to each Compose root, lays it out so its semantics are current, and
     * collects the nodes. Merged nodes carry their children's texts, while unmerged ones list each
     * text once.
     */
    private fun nodes(view: View, merged: Boolean = true): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }
}
