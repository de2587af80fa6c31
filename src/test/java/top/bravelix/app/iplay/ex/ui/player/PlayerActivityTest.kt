/*
 * Opens PlayerActivity in several ways against a FileServer that holds the clip twice and a
 * danmaku XML, then checks the activity's source, title, player and view model. Waiting goes
 * through the top-level awaitTrue, which alternates short main-looper runs with real sleeps so
 * background work can progress, and through awaitOpen, which waits for a positive duration. The
 * router tests build the player from the intent the router started. The back-stack test composes a
 * screen in a plain ComponentActivity.
 */
package top.bravelix.app.iplay.ex.ui.player

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation3.runtime.NavBackStack
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.time.Duration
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
import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil
import top.bravelix.app.iplay.ex.IPlaySchemeRouterActivity
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.view.player.SourceSupport

/**
 * The player as its producers start it: an iplay link (its options as MainActivity writes them, or
 * through the link router), a local playlist, a link's external audio and danmaku, the EXO kernel,
 * and resuming a file where it was left.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    /**
     * Holds two comments, with hello listed first; its p value begins with 1.5 and top's begins
     * with 0.5.
     */
    private val danmaku = """<i><d p="1.5,1,25,16711680">hello</d><d p="0.5,5,25,255">top</d></i>""".toByteArray()
    private val server = FileServer(mapOf("/movie.mp4" to FileServer.clip(), "/voice.mp4" to FileServer.clip(), "/comments.xml" to danmaku))

    @Before
    fun setUp() = server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)

    @After
    fun tearDown() = server.stop()

    @Test
    fun linkIntentPlaysUrlWithTitleHeadersAudioAndDanmaku() {
        // Options travel in iplay.* query parameters. The audio and comment URLs are encoded
        // whole, so their own colons and slashes do not mix with the link's.
        val link = Uri.parse(
            server.url("/movie.mp4") + "?iplay.http.Referer=http%3A%2F%2F127.0.0.1%2F&iplay.window.title=Big%20Buck" +
                "&iplay.audio.url=" + Uri.encode(server.url("/voice.mp4")) + "&iplay.comment.url=" + Uri.encode(server.url("/comments.xml")),
        )
        val intent = Intent(Intent.ACTION_VIEW)
        IPlayPlaybackQueryUtil.applyToIntent(intent, IPlayPlaybackQueryUtil.extract(link))

        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()

        assertEquals("Big Buck", activity.title)
        // The played URL is the link without its iplay.* parameters, and the Referer option comes
        // back decoded as a header.
        assertEquals(server.url("/movie.mp4"), SourceSupport.videoHttpUrl(activity.source))
        assertEquals(mapOf("Referer" to "http://127.0.0.1/"), SourceSupport.httpHeaders(activity.source))
        awaitOpen(activity)
        // The clip lasts 60 s: the player reports it as a double, and the view model holds it as
        // whole seconds.
        assertEquals(60.0, activity.player.duration()!!, 0.0)
        assertEquals(60, activity.viewModel.duration.value)
        // The header really reached the server. NanoHTTPD keys request headers in lower case.
        assertEquals("http://127.0.0.1/", server.requests.first { it.first == "/movie.mp4" }.second["referer"])
        // The file's own audio track and the link's external one, which is selected.
        val audios = activity.player.audios()
        // The clip's own track is tagged eng, and the external one has no language.
        assertEquals(listOf("eng", null), audios.map { it.lang })
        assertEquals(server.url("/voice.mp4"), audios.single { it.selected }.external)
        awaitTrue { activity.viewModel.danmakuComments.value.size == 2 }
        // Expected with top first, the reverse of the XML order.
        assertEquals(listOf("top", "hello"), activity.viewModel.danmakuComments.value.map { it.text })
    }

    @Test
    fun routerOpensPlayerForBase64Link() {
        // NO_WRAP keeps line breaks out of the encoded value placed in the query.
        val target = Base64.encodeToString(server.url("/movie.mp4").toByteArray(), Base64.NO_WRAP)
        val router = Robolectric.buildActivity(
            IPlaySchemeRouterActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("iplay://play?type=url&url=$target")),
        ).setup().get()
        // Two seconds of main-looper time let the router do its work before the intent it started
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val started = shadowOf(router).nextStartedActivity

        val player = Robolectric.buildActivity(PlayerActivity::class.java, started).setup().get()
        awaitOpen(player)
        assertEquals(server.url("/movie.mp4"), SourceSupport.videoHttpUrl(player.source))
        assertEquals(60, player.viewModel.duration.value)
    }

    @Test
    fun routerOpensNothingForBadOrLocalLinks() {
        val local = Base64.encodeToString("file:///sdcard/movie.mp4".toByteArray(), Base64.NO_WRAP)
        // One link carries a url value of a single character, and the other an encoded local file
        // path. Each must finish the router at once and start nothing.
        for (link in listOf("iplay://play?type=url&url=a", "iplay://play?type=url&url=$local")) {
            val router = Robolectric.buildActivity(IPlaySchemeRouterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                .setup().get()
            assertTrue(link, router.isFinishing)
            assertEquals(link, null, shadowOf(router).nextStartedActivity)
        }
    }

    @Test
    fun playerScreenOpensThePlayerAndLeavesTheBackStack() {
        @Suppress("DEPRECATION")
        val backStack = NavBackStack<Screen>(PlayerScreen(server.url("/movie.mp4")))
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        // The screen on top of the back stack is composed, with that stack provided through
        // LocalBackStack.
        host.get().setContent { CompositionLocalProvider(LocalBackStack provides backStack) { backStack.lastOrNull()?.Content() } }
        shadowOf(Looper.getMainLooper()).idle()
        // Composing PlayerScreen starts PlayerActivity and removes the screen, leaving the stack
        // empty.
        assertEquals(PlayerActivity::class.java.name, shadowOf(host.get()).nextStartedActivity.component?.className)
        assertTrue(backStack.isEmpty())
        host.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun playlistPlaysOnToNextEntry() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val files = listOf("one.mp4", "two.mp4").map { File(dir, it).apply { writeBytes(FileServer.clip()) } }
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putParcelableArrayListExtra("playlist", ArrayList(files.map { Uri.fromFile(it) }))
            .putExtra("playlist_index", 0)
            .putExtra("launch_source", "playlist")
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        awaitOpen(activity)
        assertEquals("one.mp4", activity.viewModel.mediaTitle.value)

        // Seeks to one second before the 60 s end, so the end is reached within the 2 s that
        // follow and the next entry opens.
        activity.player.seek(59)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        awaitOpen(activity)
        assertEquals("two.mp4", activity.viewModel.mediaTitle.value)
        assertEquals(1, activity.viewModel.playlistIndex)
    }

    @Test
    fun leavingAndReopeningResumesPositionSpeedAndDelay() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/movie.mp4")))
        // The controller is kept so the activity can be paused, stopped and destroyed, as leaving
        // the player does.
        val first = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        awaitOpen(first.get())
        first.get().player.seek(30)
        first.get().player.speed(1.5f)
        first.get().player.setSubtitleDelay(0.25)
        first.pause().stop().destroy()

        // A copy of the same intent, so the same title is reopened.
        val again = Robolectric.buildActivity(PlayerActivity::class.java, Intent(intent)).setup().get()
        awaitOpen(again)
        assertEquals(30.0, again.player.progress()!!, 0.5)
        assertEquals(1.5, again.player.speed()!!, 0.0)
        assertEquals("0.25", again.player.property("sub-delay"))
    }

    @Test
    fun anAddressThatCannotBeOpenedEndsTheLoading() {
        // Nothing is served there: the file ends unopened, and the loading circle goes with it.
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/missing.mp4"))))
            .setup().get()
        // A file that fails to open still ends with a duration of 0 rather than null, and that
        // value is what ends the wait.
        awaitTrue { activity.viewModel.duration.value != null }
        assertEquals(0, activity.viewModel.duration.value)
    }

    @Test
    fun exoKernelOpensServedFile() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/movie.mp4"))).putExtra("player_kernel", "EXO")
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        awaitOpen(activity)
        assertEquals(60, activity.viewModel.duration.value)
        // This kernel takes external subtitles but not external audio.
        assertTrue(activity.player.capabilities().externalSubtitle && !activity.player.capabilities().externalAudio)
        // It plays by itself: the position advances with no play call.
        awaitTrue { (activity.viewModel.position.value ?: 0) >= 1 }
        assertTrue("position ${activity.viewModel.position.value}", (activity.viewModel.position.value ?: 0) >= 1)
    }
}

/** Runs the main looper until [done] holds (the kernels and loaders work on other threads), or 4 s pass. */
fun awaitTrue(done: () -> Boolean) {
    // Each of the 200 rounds runs 10 ms of main-looper time, checks done, then sleeps 20 ms of
    // real time. It returns without failing when done never holds, so callers assert afterwards.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (done()) return
        Thread.sleep(20)
    }
}

/** Runs the main looper until the player has opened its file. */
fun awaitOpen(activity: PlayerActivity) = awaitTrue { (activity.viewModel.duration.value ?: 0) > 0 }
