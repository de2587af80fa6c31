/*
 * Turns one-finger drags and two-finger pinches on the player surface into seeks, brightness,
 * volume and video zoom. Each gesture runs a single loop from the first touch until every finger
 * is up. The kind of drag is fixed once, when movement passes the touch slop, and its starting
 * value is read at that moment. Later events only move from that start by the total offset. The
 * handler shares state with the controls: it writes the pending seek target into `dragSeekTarget`
 * while the drag lasts, and calls `seekTo` only on release.
 */
package top.bravelix.app.iplay.ex.ui.player.controls

import android.media.AudioManager
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.roundToInt
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.ui.player.Panels
import top.bravelix.app.iplay.ex.ui.player.PlayerUpdates
import top.bravelix.app.iplay.ex.ui.player.PlayerViewModel

/**
 * Drags and pinches on the player surface: a horizontal drag seeks (the whole width is
 * [SEEK_WIDTH_SECONDS]), a vertical drag on the left half sets the brightness and on the right half
 * the volume (the other way round when swapped), two fingers zoom the video. Each follows its
 * setting, read when the gesture starts; none acts while the controls are locked or a panel is
 * open, unless gestures are allowed in panels.
 */
class GestureDragHandler(
    private val viewModel: PlayerViewModel,
    private val preferences: PlayerPreferences,
    private val areControlsLocked: State<Boolean>,
    private val panelShown: State<Panels>,
    /** Where a horizontal drag would seek to, while it lasts. */
    private val dragSeekTarget: MutableState<Int?>,
) : PointerInputEventHandler {
    /**
     * Kept across gestures, so each pinch scales the zoom the last one left, within 0.25 to 4.
     */
    private var zoom = 1f

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            // Read once per gesture. A blocked gesture still waits here until every finger is up,
            // so it cannot start acting halfway through.
            val blocked = areControlsLocked.value ||
                (panelShown.value != Panels.None && !preferences.allowGesturesInPanels.get())
            var type: GestureType? = null
            var decided = blocked
            var total = Offset.Zero
            var start = 0f
            do {
                val event = awaitPointerEvent()
                if (blocked) continue
                if (event.changes.size > 1) {
                    // A second finger makes it a pinch: no drag is decided any more.
                    decided = true
                    if (type == GestureType.HORIZONTAL_SEEK) dragSeekTarget.value = null
                    type = null
                    if (preferences.pinchToZoomGesture.get()) {
                        // `calculateZoom` gives this event's change in finger span, so the factors
                        // multiply over the pinch.
                        zoom = (zoom * event.calculateZoom()).coerceIn(0.25f, 4f)
                        // Passes the zoom as a power of two: 2x gives 1.0, 0.5x gives -1.0, 1x
                        // gives 0.
                        viewModel.player?.setVideoZoom(ln(zoom.toDouble()) / ln(2.0))
                        viewModel.playerUpdate.value = PlayerUpdates.ShowText("%.2fx".format(zoom))
                        event.changes.forEach { it.consume() }
                    }
                    continue
                }
                val change = event.changes.first()
                total += change.positionChange()
                // `total` counts from the first touch, so slow movement adds up until it crosses
                // the slop. After a pinch, `decided` stays true and no drag starts for the rest of
                // the gesture.
                if (!decided && total.getDistance() > viewConfiguration.touchSlop) {
                    decided = true
                    // Taken at the current position, not where the finger first touched.
                    val left = change.position.x < size.width / 2
                    type = when {
                        // If the matching setting is off, `takeIf` gives null and the whole
                        // gesture does nothing.
                        abs(total.x) > abs(total.y) -> GestureType.HORIZONTAL_SEEK.takeIf { preferences.horizontalSeekGesture.get() }
                        left != preferences.swapVolumeAndBrightness.get() -> GestureType.BRIGHTNESS.takeIf { preferences.brightnessGesture.get() }
                        else -> GestureType.VOLUME.takeIf { preferences.volumeGesture.get() }
                    }
                    start = when (type) {
                        GestureType.HORIZONTAL_SEEK -> (viewModel.player?.progress() ?: 0.0).toFloat()
                        // A negative window brightness means no override is set, so the drag
                        // starts from the middle.
                        GestureType.BRIGHTNESS -> viewModel.host.hostWindow.attributes.screenBrightness.takeIf { it >= 0f } ?: 0.5f
                        GestureType.VOLUME -> audio().getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                        null -> 0f
                    }
                }
                when (type) {
                    GestureType.HORIZONTAL_SEEK -> {
                        // Starting at 300 s and dragging right by a quarter of the width gives 300
                        // + 0.25 × 120 = 330.
                        val target = (start + total.x / size.width * SEEK_WIDTH_SECONDS).roundToInt()
                        // With no known duration, the upper bound is the target itself, so only
                        // the lower bound of 0 applies.
                        dragSeekTarget.value = target.coerceIn(0, viewModel.duration.value ?: target.coerceAtLeast(0))
                    }
                    // Up is more; the whole height spans the range.
                    GestureType.BRIGHTNESS -> setBrightness((start - total.y / size.height).coerceIn(0f, 1f))
                    GestureType.VOLUME -> {
                        val max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        // With a maximum of 15 and a start of 5, dragging up a third of the height
                        // gives 5 + 5 = 10.
                        setVolume((start - total.y / size.height * max).roundToInt().coerceIn(0, max), max)
                    }
                    null -> Unit
                }
                // Moves that start no gesture are left unconsumed.
                if (type != null) change.consume()
            } while (event.changes.any { it.pressed })
            // The seek is applied once, on release, to the last target shown.
            if (type == GestureType.HORIZONTAL_SEEK) {
                dragSeekTarget.value?.let(viewModel::seekTo)
                dragSeekTarget.value = null
            }
        }
    }

    private fun audio() = viewModel.host.audioManager

    private fun setBrightness(value: Float) {
        val window = viewModel.host.hostWindow
        // The attributes are assigned back to the window because changing the copy alone does not
        // apply the change.
        window.attributes = window.attributes.apply { screenBrightness = value }
        // `PlayerControls` restores this value when the player opens.
        if (preferences.rememberBrightness.get()) preferences.savedBrightness.set(value)
        viewModel.playerUpdate.value = PlayerUpdates.ShowText("Brightness ${(value * 100).roundToInt()}%")
    }

    private fun setVolume(value: Int, max: Int) {
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, value, 0)
        // Uses integer division: 7 of 15 shows 46%.
        val shown = if (preferences.displayVolumeAsPercentage.get()) "${value * 100 / max}%" else "$value"
        viewModel.playerUpdate.value = PlayerUpdates.ShowText("Volume $shown")
    }

    private companion object {
        const val SEEK_WIDTH_SECONDS = 120
    }
}
