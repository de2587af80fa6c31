// Pending: moves to src/test/java once AudioPlaybackService is in the build (it needs ex.MainActivity).
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import android.app.Application
import android.app.Notification
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import fi.iki.elonen.NanoHTTPD
import top.bravelix.app.iplay.ex.ui.player.FileServer
import top.bravelix.app.iplay.ex.ui.player.awaitTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The now-playing queue as the bottom bar sees it: tracks queued through the service, then the
 * bar's play-index, toggle and clear-queue intents.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioPlaybackServiceTest {
    // The MPV stand-in opens each track's address itself: a local server serves them.
    private val server = FileServer(listOf("a", "b", "c").associate { "/Audio/$it/stream" to FileServer.clip() })

    @Before
    fun setUp() = server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)

    @After
    fun tearDown() = server.stop()

    private fun track(id: String) =
        AudioTrack(id, "Song $id", "Artist", "Album", 180_000, null, server.url("/Audio/$id/stream"))

    @Test
    fun barIntentsDriveTheQueue() {
        val controller = Robolectric.buildService(AudioPlaybackService::class.java).create()
        val service = controller.get()
        service.loadTrack(track("a"))
        service.addToPlaylist(track("b"))
        service.addToPlaylist(track("c"))
        service.addToPlaylist(track("b"))
        shadowOf(Looper.getMainLooper()).idle()
        service.play()
        shadowOf(Looper.getMainLooper()).idle()

        var state = AudioPlaybackService.sharedPlaybackState.value
        assertEquals(listOf("a", "b", "c"), state.playlist.map { it.id })
        assertEquals("a", state.currentTrack?.id)

        // The queue row tapped while a track plays: the picked track loads and keeps playing.
        controller.withIntent(
            Intent(AudioPlaybackService.ACTION_PLAY_INDEX).putExtra(AudioPlaybackService.EXTRA_QUEUE_INDEX, 2),
        ).startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // Repeat is off, so skipping past the last track keeps it.
        service.skipToNext()
        shadowOf(Looper.getMainLooper()).idle()
        // The stand-in opens the file on its own thread.
        awaitTrue { AudioPlaybackService.sharedPlaybackState.value.isPlaying }

        state = AudioPlaybackService.sharedPlaybackState.value
        assertEquals("c", state.currentTrack?.id)
        assertEquals(2, state.currentTrackIndex)
        assertTrue(state.isPlaying)
        assertEquals("Song c", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        controller.withIntent(Intent(AudioPlaybackService.ACTION_TOGGLE_PLAY_PAUSE)).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AudioPlaybackService.sharedPlaybackState.value.isPlaying)

        controller.withIntent(Intent(AudioPlaybackService.ACTION_CLEAR_QUEUE)).startCommand(0, 3)
        shadowOf(Looper.getMainLooper()).idle()
        state = AudioPlaybackService.sharedPlaybackState.value
        assertEquals(listOf("c"), state.playlist.map { it.id })
        assertEquals(0, state.currentTrackIndex)
    }
}
