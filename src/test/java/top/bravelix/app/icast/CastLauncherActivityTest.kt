package top.bravelix.app.icast

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import top.bravelix.app.icast.LoopbackRenderer.click
import top.bravelix.app.icast.LoopbackRenderer.clickable
import top.bravelix.app.icast.LoopbackRenderer.labels
import top.bravelix.app.icast.LoopbackRenderer.texts
import top.bravelix.app.icast.LoopbackRenderer.until
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity

/** The iCast dashboard from its launcher: the running renderer, kernel choice, the player, the log, stop. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CastLauncherActivityTest {
    @After fun stop() = LoopbackRenderer.stop()

    @Test
    fun showsTheRunningRendererAndDrivesIt() {
        val activity = Robolectric.buildActivity(CastLauncherActivity::class.java).setup().get()
        // The dashboard asks for the renderer service; it runs here as the platform would run it.
        assertEquals(CastRendererService::class.java.name, shadowOf(activity).nextStartedService.component?.className)
        LoopbackRenderer.start()
        val endpoint = "http://127.0.0.1:${CastPreferences.rendererPort(activity)}/description.xml"
        assertTrue(texts().toString(), until { "Running" in texts() && endpoint in texts() })

        click(clickable("VLC"))
        assertEquals("VLC", CastPreferences.playerKernel(activity))

        CastStatusStore.setMediaState("PLAYING", "Clip", "http://127.0.0.1:9/clip.mp4")
        // The player and clear buttons show inflated views, so they carry no text of their own.
        val (player, clear) = clickable().filter { labels(it).isEmpty() }
        click(player)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, opened.component?.className)
        assertEquals("http://127.0.0.1:9/clip.mp4", opened.dataString)
        assertEquals("VLC", opened.getStringExtra("player_kernel"))

        click(clear)
        assertTrue(until { "No logs yet" in texts() })

        click(clickable("Stop"))
        assertEquals(Intent(activity, CastRendererService::class.java).component, shadowOf(activity).nextStoppedService.component)
        assertTrue(until { "Start" in texts() && "DLNA renderer stopped" in texts() })
    }
}
