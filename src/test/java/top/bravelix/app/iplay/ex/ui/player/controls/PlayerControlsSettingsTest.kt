/*
 * Opens PlayerActivity on a clip served over HTTP by a local FileServer, sets player and gesture
 * preferences, and checks the controls through their Compose semantics or through synthetic
 * touches and keys whose effect shows in the stream volume, window brightness, playback position
 * or play state. open() leaves each player paused at 0 and records its controller, so tearDown can
 * destroy every one, drain the main looper and reset the screen to portrait. Touch helpers step
 * the main looper's clock between events, and buttons() orders the clickable nodes by 16-pixel
 * rows, then by left edge.
 */
package top.bravelix.app.iplay.ex.ui.player.controls

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import fi.iki.elonen.NanoHTTPD
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.PlayerButton
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.preferences.SingleActionGesture
import top.bravelix.app.iplay.ex.ui.player.FileServer
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.ui.player.awaitOpen

/** The player's controls follow the player, appearance and gesture settings where they read them. */
@RunWith(RobolectricTestRunner::class)
class PlayerControlsSettingsTest {
    /**
     * One path, served from the clip bytes; setUp starts it for each test with NanoHTTPD's read
     * timeout, as a daemon.
     */
    private val server = FileServer(mapOf("/movie.mp4" to FileServer.clip()))
    private val player get() = KoinJavaComponent.get<PlayerPreferences>(PlayerPreferences::class.java)
    private val gestures get() = KoinJavaComponent.get<GesturePreferences>(GesturePreferences::class.java)

    @Before
    fun setUp() = server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)

    /**
     * Every controller open() builds, including a test's second player, so tearDown closes all of
     * them.
     */
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<PlayerActivity>>()

    @After
    fun tearDown() {
        // Closed, so that no frame of this test's screens is left pending for the next test's.
        opened.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        // The next test's screen is portrait again.
        RuntimeEnvironment.setQualifiers("+port")
    }

    @Test
    fun regionsShowTheLayoutEditorsButtonsInOrder() {
        // Set as the layout editor sets them; the default screen is portrait: top right and the portrait row.
        player.topRightButtons.set(listOf(PlayerButton.SNAPSHOT, PlayerButton.PLAYBACK_SPEED, PlayerButton.SUBTITLES))
        player.portraitBottomButtons.set(listOf(PlayerButton.FRAME_NAVIGATION, PlayerButton.LOCK_CONTROLS))
        val activity = open()
        // Portrait order: Back, the top-right list in its set order with the speed button labelled
        // by its value "1.0x", Play, then the portrait bottom row.
        assertEquals(listOf("Back", "Snapshot", "1.0x", "Subtitles", "Play", "Frames", "Lock"), buttons(activity))
        player.topRightButtons.set(listOf(PlayerButton.DECODER))
        idle(50)
        // The change reaches a player already open after 50 ms of looper time, without reopening.
        assertEquals(listOf("Back", "Decoder", "Play", "Frames", "Lock"), buttons(activity))
        // Each button does its job: the lock leaves only the way to unlock.
        click(activity, "Lock")
        assertEquals(listOf("Unlock"), buttons(activity))
        // In landscape the bottom row is the bottom-left and bottom-right regions.
        RuntimeEnvironment.setQualifiers("+land")
        player.bottomLeftButtons.set(listOf(PlayerButton.AUDIO_TRACK))
        player.bottomRightButtons.set(listOf(PlayerButton.ASPECT_RATIO, PlayerButton.MORE_OPTIONS))
        // A new player in landscape: the portrait row's Frames and Lock give way to the
        // bottom-left and then the bottom-right lists after Play.
        assertEquals(listOf("Back", "Decoder", "Play", "Audio", "Aspect ratio", "More"), buttons(open()))
    }

    @Test
    fun swipesFollowTheirGestureSettings() {
        player.volumeGesture.set(false)
        player.rememberBrightness.set(true)
        val activity = open()
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        val controls = activity.findViewById<View>(R.id.controls)!!
        // Up on the right half: volume, switched off.
        swipe(controls, 0.8f, 0.7f, 0f, -0.4f)
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        player.volumeGesture.set(true)
        swipe(controls, 0.8f, 0.7f, 0f, -0.4f)
        // With the gesture on, the same swipe up of 40% of the height raises the music stream by 6
        // steps.
        assertEquals(volume + 6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Up on the left half: brightness, kept for the next player.
        swipe(controls, 0.2f, 0.7f, 0f, -0.3f)
        // A swipe up of 30% of the height brings the window brightness to about 0.8, within 0.02.
        assertEquals(0.8f, activity.window.attributes.screenBrightness, 0.02f)
        // A quarter of the width to the right: 30 s on.
        swipe(controls, 0.3f, 0.5f, 0.25f, 0f)
        // open() left the clip at 0, so a quarter-width swipe lands exactly on 30.
        assertEquals(30.0, activity.player.progress()!!, 0.0)
        val next = open()
        // With rememberBrightness on, the next player's window starts at the 0.8 set above.
        assertEquals(0.8f, next.window.attributes.screenBrightness, 0.02f)
    }

    @Test
    fun doubleTapsAndMediaKeysDoTheirActions() {
        gestures.doubleTapToSeekDuration.set(20)
        gestures.leftSingleActionGesture.set(SingleActionGesture.PlayPause)
        gestures.mediaPreviousGesture.set(SingleActionGesture.None)
        val activity = open()
        val controls = activity.findViewById<View>(R.id.controls)!!
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT))
        // Media next seeks forward by the 20-second double-tap duration from 0; media previous,
        // set to None, leaves the 20 as it was.
        assertEquals(20.0, activity.player.progress()!!, 0.0)
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS))
        assertEquals(20.0, activity.player.progress()!!, 0.0)
        doubleTap(controls, 0.9f)
        // A double tap at 90% of the width seeks another 20 seconds, to 40.
        assertEquals(40.0, activity.player.progress()!!, 0.0)
        // Past the window in which a tap on the same side continues the seek.
        Thread.sleep(700)
        doubleTap(controls, 0.1f)
        // The left single action is PlayPause and open() paused the player, so the double tap on
        // the left starts it.
        assertTrue(activity.player.isPlaying())
    }

    @Test
    fun timeAndVolumeShowAsSet() {
        player.hidePlayerControlTime.set(true)
        player.displayVolumeAsPercentage.set(false)
        val activity = open()
        // No text of the mm:ss form, so the time is hidden.
        assertFalse(texts(activity).any { it.matches(Regex("\\d\\d:\\d\\d")) })
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        swipe(activity.findViewById(R.id.controls)!!, 0.8f, 0.7f, 0f, -0.2f)
        // The volume shows as its raw step count rather than a percentage; the failure message
        // lists every text found.
        assertTrue(texts(activity).toString(), "Volume ${audio.getStreamVolume(AudioManager.STREAM_MUSIC)}" in texts(activity))
    }

    /** Opens the clip, paused at its start. */
    private fun open(): PlayerActivity {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/movie.mp4"))))
            .also { opened += it }.setup().get()
        awaitOpen(activity)
        // Paused and at 0 so each test starts from the same place; 50 ms of idle lets the controls
        // catch up.
        activity.player.pause()
        activity.player.seek(0)
        idle(50)
        return activity
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun touch(view: View, down: Long, action: Int, x: Float, y: Float) {
        // obtain takes the gesture's down time and this event's time; sharing one down time ties a
        // gesture's events together, and metaState is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    /** Drags from (x, y) by (dx, dy), each a fraction of the view's size. */
    private fun swipe(view: View, x: Float, y: Float, dx: Float, dy: Float) {
        val down = SystemClock.uptimeMillis()
        touch(view, down, MotionEvent.ACTION_DOWN, view.width * x, view.height * y)
        // Five moves 16 ms apart: for a swipe from y 0.7 by -0.4 the moves go to 0.62, 0.54, 0.46,
        // 0.38 and 0.3 of the height, so the last move is already where the finger lifts.
        for (step in 1..5) {
            idle(16)
            touch(view, down, MotionEvent.ACTION_MOVE, view.width * (x + dx * step / 5), view.height * (y + dy * step / 5))
        }
        touch(view, down, MotionEvent.ACTION_UP, view.width * (x + dx), view.height * (y + dy))
        idle(50)
    }

    private fun doubleTap(view: View, x: Float) {
        // Two taps, each with its own down time and held 10 ms, then 100 ms apart.
        repeat(2) {
            val down = SystemClock.uptimeMillis()
            touch(view, down, MotionEvent.ACTION_DOWN, view.width * x, view.height / 2f)
            // Short: the long press that would swallow the tap is timed on the real clock.
            idle(10)
            touch(view, down, MotionEvent.ACTION_UP, view.width * x, view.height / 2f)
            idle(100)
        }
    }

    /**
     * Content description first, else the first text; a node with neither gives null and buttons()
     * drops it.
     */
    private fun label(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull()
        ?: node.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text

    /** The clickable controls, top to bottom and left to right. */
    private fun buttons(activity: PlayerActivity) = nodes(activity.window.decorView)
        .filter { SemanticsActions.OnClick in it.config }
        .sortedWith(compareBy({ (it.boundsInRoot.center.y / 16).toInt() }, { it.boundsInRoot.left }))
        .mapNotNull(::label)

    private fun texts(activity: PlayerActivity) = nodes(activity.window.decorView)
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    private fun click(activity: PlayerActivity, label: String) {
        val node = nodes(activity.window.decorView).first { label(it) == label && SemanticsActions.OnClick in it.config }
        // Clicks through the semantics action, not a touch, and idles 50 ms for the controls to
        // update.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle(50)
    }

    /**
     * Only merged nodes, so a button's label and its click action sit on one node.
     */
    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }
}
