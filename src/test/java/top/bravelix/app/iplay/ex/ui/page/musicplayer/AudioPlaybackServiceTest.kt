package top.bravelix.app.iplay.ex.ui.page.musicplayer

import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.mediaserver.MediaServer
import java.time.Duration

/**
 * The now-playing queue as the bottom bar sees it: tracks queued through the service, then the
 * bar's play-index, toggle and clear-queue intents; a track's end moves the queue on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioPlaybackServiceTest {
    private val server = MediaServer()

    @Before
    fun start() { server.start() }

    @After
    fun stop() { server.stop() }

    // The stand-in's tracks are 4 s of audio.
    private fun track(id: String) =
        AudioTrack(id, "Song $id", "Artist", "Album", 4_000, null, "${server.baseUrl}/Audio/t-tide-$id/stream.m4a")

    // The player's clock runs in 100 ms steps (at most `millis` of it) while the file loads on its own thread.
    private fun runUntil(millis: Long = 10_000, done: () -> Boolean) {
        repeat((millis / 100).toInt()) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private val state get() = AudioPlaybackService.sharedPlaybackState.value

    @Test
    fun barIntentsDriveTheQueue() {
        val controller = Robolectric.buildService(AudioPlaybackService::class.java).create()
        val service = controller.get()
        service.loadTrack(track("1"))
        service.addToPlaylist(track("2"))
        service.addToPlaylist(track("3"))
        service.addToPlaylist(track("2"))
        service.play()
        runUntil { state.isPlaying }

        assertEquals(listOf("1", "2", "3"), state.playlist.map { it.id })
        assertEquals("1", state.currentTrack?.id)

        // The queue row tapped while a track plays: the picked track loads and keeps playing.
        controller.withIntent(
            Intent(AudioPlaybackService.ACTION_PLAY_INDEX).putExtra(AudioPlaybackService.EXTRA_QUEUE_INDEX, 2),
        ).startCommand(0, 1)
        // Repeat is off, so skipping past the last track keeps it.
        service.skipToNext()
        runUntil { state.isPlaying }

        assertEquals("3", state.currentTrack?.id)
        assertEquals(2, state.currentTrackIndex)
        assertTrue(state.isPlaying)
        assertEquals("Song 3", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        controller.withIntent(Intent(AudioPlaybackService.ACTION_TOGGLE_PLAY_PAUSE)).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(state.isPlaying)

        controller.withIntent(Intent(AudioPlaybackService.ACTION_CLEAR_QUEUE)).startCommand(0, 3)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("3"), state.playlist.map { it.id })
        assertEquals(0, state.currentTrackIndex)
        controller.destroy()
    }

    @Test
    fun anotherAppTakingTheAudioFocusPausesPlayback() {
        val controller = Robolectric.buildService(AudioPlaybackService::class.java).create()
        val service = controller.get()
        service.loadTrack(track("1"))
        service.play()
        runUntil { state.isPlaying }
        val audioManager = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        shadowOf(audioManager).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        runUntil(1_500) { !state.isPlaying }
        assertFalse(state.isPlaying)
        controller.destroy()
    }

    @Test
    fun theEndOfATrackPlaysTheNextAndRepeatAllWraps() {
        val controller = Robolectric.buildService(AudioPlaybackService::class.java).create()
        val service = controller.get()
        service.loadPlaylist(listOf(track("1"), track("2")), 1)
        service.setRepeatMode(RepeatMode.ALL)
        service.play()
        runUntil { state.isPlaying }
        runUntil(6_000) { state.currentTrack?.id == "1" }
        assertEquals("1", state.currentTrack?.id)

        // Without repeat the last track's end keeps it.
        service.setRepeatMode(RepeatMode.OFF)
        service.skipToNext()
        runUntil(6_000) { false }
        assertEquals("2", state.currentTrack?.id)
        controller.destroy()
    }
}
