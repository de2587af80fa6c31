package top.bravelix.app.iplay.ex.ui.player

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import top.bravelix.app.iplay.R

/** The controls over the video: play/pause, the seek bar, the speed sheet, double-tap seek and the held speed-up. */
@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {
    private val server = FileServer(mapOf("/movie.mp4" to FileServer.clip()))

    @Before
    fun setUp() = server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)

    private val opened = mutableListOf<ActivityController<PlayerActivity>>()

    @After
    fun tearDown() {
        // Closed, so that no frame of this test's screens is left pending for the next test's.
        opened.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        RuntimeEnvironment.setQualifiers("+port")
    }

    @Test
    fun controlsPauseSeekChangeSpeedAndGestures() {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/movie.mp4"))))
            .also { opened += it }.setup().get()
        awaitOpen(activity)
        val root = activity.window.decorView
        val player = activity.player

        click(root) { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Pause") == true }
        assertFalse(player.isPlaying())
        assertEquals(true, activity.viewModel.paused.value)

        val bar = nodes(root).first { SemanticsActions.SetProgress in it.config }
        bar.config[SemanticsActions.SetProgress].action!!.invoke(42f)
        assertEquals(42.0, player.progress()!!, 0.0)

        click(root) { texts(it).contains("1.0x") }
        click(root) { texts(it).contains("2.0x") }
        assertEquals(2.0, player.speed()!!, 0.0)
        click(root) { texts(it).contains("1.0x") }
        assertEquals(1.0, player.speed()!!, 0.0)
        click(root) { it.config.getOrNull(SemanticsProperties.TestTag) == "sheet_scrim" }

        // The aspect ratio sheet opens again on the ratio last chosen.
        val aspect = { n: SemanticsNode -> n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Aspect ratio") == true }
        click(root, aspect)
        click(root) { texts(it).contains("Crop") }
        click(root) { it.config.getOrNull(SemanticsProperties.TestTag) == "sheet_scrim" }
        click(root, aspect)
        val crop = nodes(root).first { texts(it) == listOf("Crop") }.boundsInRoot
        val chosen = nodes(root).filter { it.config.getOrNull(SemanticsProperties.Selected) == true }.map { it.boundsInRoot.center.y }
        assertTrue(chosen.toString(), chosen.any { it > crop.top && it < crop.bottom })
        click(root) { it.config.getOrNull(SemanticsProperties.TestTag) == "sheet_scrim" }

        // A double tap on the right third seeks 10 s on.
        val controls = activity.findViewById<View>(R.id.controls)!!
        val x = controls.width * 0.9f
        val y = controls.height / 2f
        tap(controls, x, y)
        idle(100)
        tap(controls, x, y)
        idle(50)
        assertEquals(52.0, player.progress()!!, 0.0)

        // Held down while playing, the video runs at 2x until the finger lifts.
        player.resume()
        idle(1200)
        // Above the play button, in the middle third.
        val down = SystemClock.uptimeMillis()
        val held = controls.height * 0.3f
        controls.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, controls.width / 2f, held, 0))
        // Compose times the long press on the real clock.
        awaitTrue { player.speed() == 2.0 }
        assertEquals(2.0, player.speed()!!, 0.0)
        controls.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, controls.width / 2f, held, 0))
        idle(50)
        assertEquals(1.0, player.speed()!!, 0.0)
    }

    @Test
    fun frameStepsMoveTheVideoOneFrameEach() {
        // The Frames button is in the landscape controls.
        RuntimeEnvironment.setQualifiers("+land")
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/movie.mp4"))))
            .also { opened += it }.setup().get()
        awaitOpen(activity)
        val start = openFrameSheet(activity)
        val times = listOf(true, true, true, false).map { stepFrame(activity, it) }
        // Three steps on, one back: one frame each (the sheet shows milliseconds).
        val frame = (times[2] - start) / 3
        assertTrue("$start $times", frame > 0)
        listOf(1, 2, 3, 2).map { start + it * frame }.zip(times).forEach { (expected, shown) -> assertEquals("$start $times", expected, shown, 0.002) }
        assertEquals(times[3], activity.player.progress()!!, 0.0005)
        assertEquals(true, activity.viewModel.paused.value)
    }
}

/** Opens the frame navigation sheet with the controls' Frames button; answers the time the sheet shows. */
fun openFrameSheet(activity: PlayerActivity): Double {
    click(activity.window.decorView) { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Frames") == true }
    // The time shows once the sheet has paused the video.
    awaitTrue { frameTime(activity) != null }
    return shownFrameTime(activity)
}

/** Presses the frame sheet's step forward (or back), to the right (left) of its time; answers the time then shown. */
fun stepFrame(activity: PlayerActivity, forward: Boolean): Double {
    val before = shownFrameTime(activity)
    val at = frameTime(activity)!!.boundsInRoot
    click(activity.window.decorView) {
        Math.abs(it.boundsInRoot.center.y - at.center.y) < 2 && if (forward) it.boundsInRoot.left >= at.right else it.boundsInRoot.right <= at.left
    }
    awaitTrue { shownFrameTime(activity) != before }
    return shownFrameTime(activity)
}

private fun frameTime(activity: PlayerActivity) = nodes(activity.window.decorView, merged = false).firstOrNull { texts(it).any { t -> t.endsWith(" s") } }

private fun shownFrameTime(activity: PlayerActivity) = texts(frameTime(activity)!!).single().removeSuffix(" s").toDouble()

private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

private fun tap(view: View, x: Float, y: Float) {
    val down = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
    idle(40)
    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
}

private fun click(root: View, match: (SemanticsNode) -> Boolean) {
    val node = nodes(root).first { match(it) && SemanticsActions.OnClick in it.config }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle(50)
}

private fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

private fun nodes(view: View, merged: Boolean = true): List<SemanticsNode> = when (view) {
    is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }
    is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it), merged) }
    else -> emptyList()
}
