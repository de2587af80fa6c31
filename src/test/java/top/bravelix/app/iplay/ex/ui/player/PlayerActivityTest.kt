package top.bravelix.app.iplay.ex.ui.player

import android.content.Intent
import android.net.Uri
import android.os.Looper
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil
import top.bravelix.app.iplay.view.player.SourceSupport
import java.time.Duration

/**
 * An iplay link's options, written into an intent the way MainActivity sends it, reach the player,
 * which opens the served file and reports its length.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val server = FileServer(mapOf("/movie.mp4" to FileServer.clip()))

    @Before
    fun setUp() = server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)

    @After
    fun tearDown() = server.stop()

    @Test
    fun linkIntentPlaysUrlWithTitleAndHeaders() {
        val link = Uri.parse(
            server.url("/movie.mp4") + "?iplay.http.Referer=http%3A%2F%2F127.0.0.1%2F&iplay.window.title=Big%20Buck",
        )
        val intent = Intent(Intent.ACTION_VIEW)
        IPlayPlaybackQueryUtil.applyToIntent(intent, IPlayPlaybackQueryUtil.extract(link))

        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()

        assertEquals("Big Buck", activity.title)
        assertEquals(server.url("/movie.mp4"), SourceSupport.videoHttpUrl(activity.source))
        assertEquals(mapOf("Referer" to "http://127.0.0.1/"), SourceSupport.httpHeaders(activity.source))
        awaitOpen(activity)
        assertEquals(60.0, activity.player.duration()!!, 0.0)
        assertEquals(60, activity.viewModel.duration.value)
        assertEquals("http://127.0.0.1/", server.requests.first { it.first == "/movie.mp4" }.second["referer"])
    }
}

/** Runs the main looper until the player has opened its file (the kernel reads it on a thread). */
fun awaitOpen(activity: PlayerActivity) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if ((activity.viewModel.duration.value ?: 0) > 0) return
        Thread.sleep(20)
    }
}
