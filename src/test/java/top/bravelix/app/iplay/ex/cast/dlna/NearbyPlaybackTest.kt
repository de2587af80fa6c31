/*
 * Runs nearby playback end to end under Robolectric, with LoopbackRenderer serving a renderer in
 * this process. DlnaPlaybackManager, taken from Koin, holds the connected device, and
 * MediaRouter.routeMedia sends a video to that device when PlayerPreferences.playNearbyFirst is
 * on. Results are read from two places: the intents recorded by the Application's shadow, and
 * CastStatusStore's snapshot of what the renderer was given. The first test connects through the
 * Account tab's sheet, the second connects straight from a scan, and the third connects to a
 * hand-made device.
 */
package top.bravelix.app.iplay.ex.cast.dlna

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import top.bravelix.app.icast.CastStatusStore
import top.bravelix.app.icast.LoopbackRenderer
import top.bravelix.app.icast.LoopbackRenderer.click
import top.bravelix.app.icast.LoopbackRenderer.clickable
import top.bravelix.app.icast.LoopbackRenderer.labels
import top.bravelix.app.icast.LoopbackRenderer.texts
import top.bravelix.app.icast.LoopbackRenderer.until
import top.bravelix.app.iplay.api.pagesource.PageSourcePlaybackResult
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.ui.player.FileServer
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.utils.media.MediaRouter
import top.bravelix.app.iplay.model.MediaModel

/**
 * The closed loop on this machine: the main screen's nearby-devices sheet finds the app's own iCast renderer by
 * SSDP on loopback, and a video played with "play nearby first" on goes to it instead of the local player.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NearbyPlaybackTest {
    /**
     * The renderer's player launch and the local PlayerActivity launch are both recorded on this
     * context's shadow, so the tests tell them apart by extras and data.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs after every test, including the one that never starts the renderer.
     */
    @After fun stop() = LoopbackRenderer.stop()

    /**
     * Finds and connects the renderer through the UI. It then checks that a routed video reaches
     * the renderer's player, and that no second activity is started after that.
     */
    @Test
    fun sheetFindsTheLocalRendererAndVideosPlayOnIt() {
        // The renderer is started first so that the sheet's search has a device to list.
        LoopbackRenderer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(clickable("Account"))
        // The tab composes asynchronously, so until polls until an entry labelled Nearby playback
        // can be clicked.
        assertTrue(until { clickable().any { "Nearby playback" in labels(it) } })
        click(clickable("Nearby playback"))
        assertTrue(texts().toString(), until { "iCast Android" in texts() })
        // Picking the listed device connects it. The next check compares the manager's connected
        // device location with the endpoint the renderer reports about itself.
        click(clickable("iCast Android"))
        val manager = GlobalContext.get().get<DlnaPlaybackManager>()
        assertEquals(CastStatusStore.snapshot().endpoint, manager.connectedDevice.value?.location)

        // The preference is set after connecting and before routing; it is what makes routeMedia
        // try the connected device.
        GlobalContext.get().get<PlayerPreferences>().playNearbyFirst.set(true)
        // The asserts below expect the renderer to receive a link ending in /video.mp4, not this
        // source URL.
        MediaRouter.routeMedia(MediaModel.builder().id("1").title("Clip").type("Movie").build(), "http://127.0.0.1:9/clip.mp4", activity)
        // The renderer opens its player on the proxy's link to the video; the app's own player stays closed.
        assertTrue(until { shadowOf(app).peekNextStartedActivity() != null })
        // nextStartedActivity takes the intent out of the shadow's queue, so the null check at the
        // end sees only launches made after this one.
        val started = shadowOf(app).nextStartedActivity
        // The cast's coroutine ends on the main looper; it must not open the local player after all.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        // launch_source "icast" marks the renderer's launch; the fallback test shows the local
        // launch has none.
        assertEquals("icast", started.getStringExtra("launch_source"))
        assertEquals("Clip", started.getStringExtra("title"))
        assertTrue(started.dataString!!, started.dataString!!.endsWith("/video.mp4"))
        // After about a second of idling the main looper, null here means the local player was
        // never started as well.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    /**
     * Routes one page-source item twice against a connected renderer, first with the setting off
     * and then with it on, and checks that the proxy forwards the Referer.
     */
    @Test
    fun aPageSourceItemGoesToTheRendererWithItsHeadersOnlyWhenTheSettingIsOn() {
        // FileServer serves the clip at /m1.mp4 and records each request's headers; the Referer
        // check below reads those records.
        val origin = FileServer(mapOf("/m1.mp4" to FileServer.clip())).apply { start() }
        LoopbackRenderer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val manager = GlobalContext.get().get<DlnaPlaybackManager>()
        // Discovery here skips the UI. single() fails the test unless the scan finds exactly one
        // device.
        manager.connect(runBlocking { manager.scan() }.single())
        // The item's link as the page-source site's playback answer makes it.
        val link = PageSourcePlaybackResult(videoUrl = origin.url("/m1.mp4"), refererUrl = "http://127.0.0.1/site/")
            .toPlaybackModel("m1").mediaSources!!.single().directStreamUrl!!
        val item = MediaModel.builder().id("m1").title("Harbour Lights").type("Movie").build()

        // With the setting off, PlayerActivity is already started when routeMedia returns, so it
        // is checked at once without polling.
        GlobalContext.get().get<PlayerPreferences>().playNearbyFirst.set(false)
        MediaRouter.routeMedia(item, link, activity)
        assertEquals(PlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        GlobalContext.get().get<PlayerPreferences>().playNearbyFirst.set(true)
        MediaRouter.routeMedia(item, link, activity)
        // The cast finishes asynchronously, so the renderer's status is polled until the item's
        // title shows.
        assertTrue(until { CastStatusStore.snapshot().currentTitle == "Harbour Lights" })
        // Proxy mode: the renderer is given the proxy's link, which fetches the item's http URL with its Referer.
        val proxied = CastStatusStore.snapshot().currentUrl
        assertTrue(proxied, proxied.endsWith("/video.mp4"))
        // Reading the proxied URL pulls the whole clip through the proxy; equal byte counts show
        // that the full body was relayed.
        assertEquals(FileServer.clip().size, URL(proxied).readBytes().size)
        // single() also shows that the origin saw exactly one request in this test, and that
        // request carried refererUrl as its Referer.
        assertEquals("http://127.0.0.1/site/", origin.requests.single().second["referer"])
        origin.stop()
    }

    /**
     * A connected device that cannot be reached must not stop the video from playing locally.
     */
    @Test
    fun aRendererThatFailsLeavesTheVideoToTheLocalPlayer() {
        // LoopbackRenderer is not started in this test, and the device's URLs point at loopback
        // port 9.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The device is built by hand and connected directly, with no discovery.
        GlobalContext.get().get<DlnaPlaybackManager>()
            .connect(DlnaDevice("uuid:gone", "Gone", "http://127.0.0.1:9/description.xml", "http://127.0.0.1:9/AVTransport/action"))
        GlobalContext.get().get<PlayerPreferences>().playNearbyFirst.set(true)
        MediaRouter.routeMedia(MediaModel.builder().id("1").title("Clip").type("Movie").build(), "http://127.0.0.1:9/clip.mp4", activity)
        // The local launch comes only after the cast attempt fails, so it is awaited with until.
        assertTrue(until { shadowOf(app).peekNextStartedActivity() != null })
        val started = shadowOf(app).nextStartedActivity
        // The local player gets the original source URL, not a proxy link, and no launch_source
        // extra.
        assertEquals("http://127.0.0.1:9/clip.mp4", started.dataString)
        assertEquals(null, started.getStringExtra("launch_source"))
    }
}
