package top.bravelix.app.iplay.ex.ui.player

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil
import top.bravelix.app.iplay.ex.di.preferencesModule
import top.bravelix.app.iplay.view.player.SourceSupport

/**
 * An iplay link's options, written into an intent the way MainActivity sends it, reach the player.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerActivityTest {
    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(preferencesModule)
        }
        // The platform player (under the MPV stand-in) opens any address as a one-minute video.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun linkIntentPlaysUrlWithTitleAndHeaders() {
        val link = Uri.parse(
            "http://127.0.0.1:8096/movie.mkv?iplay.http.Referer=http%3A%2F%2F127.0.0.1%2F&iplay.window.title=Big%20Buck",
        )
        val intent = Intent(Intent.ACTION_VIEW)
        IPlayPlaybackQueryUtil.applyToIntent(intent, IPlayPlaybackQueryUtil.extract(link))

        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()

        assertEquals("Big Buck", activity.title)
        assertEquals("http://127.0.0.1:8096/movie.mkv", SourceSupport.videoHttpUrl(activity.source))
        assertEquals(mapOf("Referer" to "http://127.0.0.1/"), SourceSupport.httpHeaders(activity.source))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(60.0, activity.player.duration()!!, 0.0)
    }
}
