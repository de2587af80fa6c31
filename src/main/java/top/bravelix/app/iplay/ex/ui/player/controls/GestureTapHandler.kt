/*
 * Turns presses, taps, double taps and long presses on the player surface into seek, speed and
 * control-visibility actions on the view model. Each time invoke runs, it splits the width into
 * left, center and right regions from a percentage setting, then hands four lambdas to
 * detectTapGestures. Double taps at the sides start a seek session kept in shared MutableState
 * fields, and later presses on the same side within multiTapContinueWindow extend that session
 * without a second tap. A long press switches to the gesture speed, and the press handler either
 * restores the saved speed or locks the new one when the finger lifts.
 */
package top.bravelix.app.iplay.ex.ui.player.controls

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.flow.update
import top.bravelix.app.iplay.ex.ui.player.MultipleSpeedState
import top.bravelix.app.iplay.ex.ui.player.Panels
import top.bravelix.app.iplay.ex.ui.player.PlayerUpdates
import top.bravelix.app.iplay.ex.ui.player.PlayerViewModel

class GestureTapHandler(
    private val doubleTapSeekAreaWidth: State<Int>,
    private val viewModel: PlayerViewModel,
    private val areControlsLocked: State<Boolean>,
    private val isDoubleTapSeeking: MutableState<Boolean>,
    private val lastSeekRegion: MutableState<String?>,
    private val lastSeekTime: MutableState<Long>,
    private val isSeekingForwards: State<Boolean>,
    private val useSingleTapForCenter: State<Boolean>,
    private val haptics: HapticFeedback,
    private val multipleSpeedGesture: State<Float>,
    private val isMultipleSpeedLocked: MutableState<Boolean>,
    private val multipleSpeedRestoreSpeed: MutableState<Float>,
    private val isLongPressing: MutableState<Boolean>,
    private val paused: State<Boolean>,
    private val longPressOriginalSpeed: MutableState<Float>,
    private val isMultipleSpeedLockCandidate: MutableState<Boolean>,
    private val multiTapContinueWindow: Long,
    private val interactionSource: MutableInteractionSource,
    private val panelShown: State<Panels>,
    private val allowGesturesInPanels: State<Boolean>,
    private val seekAmount: State<Int>,
    private val controlsShown: State<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Set when a press continued a seek, so onTap drops the tap produced by that same press.
        val suppressedByLongPress = mutableStateOf(false)
        // True from the start of a long-press speed-up until the press ends, and blocks onTap in
        // between.
        val suppressTapUntilUp = mutableStateOf(false)
        // Fraction of the width given to each side region. For example, a setting of 30 gives 0.3,
        // so left is x < 0.3 and right is x > 0.7.
        val doubleTapRegionSize = (doubleTapSeekAreaWidth.value / 100f)
        val doubleTapLeft = doubleTapRegionSize
        val doubleTapRight = 1f - doubleTapRegionSize

        val handleDoubleTap: (Offset) -> Unit = { offset ->
            if (!areControlsLocked.value && !isDoubleTapSeeking.value) {
                // Horizontal position scaled so 0 is the left edge and 1 is the right edge of the
                // view.
                val xPercent = offset.x / size.width
                // Double taps are ignored while a seek session is active, because the press
                // handler continues that session instead.
                when {
                    xPercent > doubleTapRight -> {
                        isDoubleTapSeeking.value = true
                        lastSeekRegion.value = "right"
                        lastSeekTime.value = System.currentTimeMillis()
                        // Calls updateSeekAmount(0) when the previous seek went backwards, so
                        // changing direction does not carry over the earlier amount.
                        if (!isSeekingForwards.value) viewModel.updateSeekAmount(0)
                        viewModel.handleRightDoubleTap()
                    }
                    xPercent < doubleTapLeft -> {
                        isDoubleTapSeeking.value = true
                        lastSeekRegion.value = "left"
                        lastSeekTime.value = System.currentTimeMillis()
                        if (isSeekingForwards.value) viewModel.updateSeekAmount(0)
                        viewModel.handleLeftDoubleTap()
                    }
                    // The center reacts to double taps only when single taps are not assigned to
                    // it.
                    !useSingleTapForCenter.value -> {
                        viewModel.handleCenterDoubleTap()
                    }
                }
            }
        }

        val handleLongPress: (Offset) -> Unit = { offset ->
            if (multipleSpeedGesture.value != 0f && !areControlsLocked.value) {
                // A long press while the speed is locked undoes the lock and restores the speed
                // saved when the lock was made.
                if (isMultipleSpeedLocked.value) {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    viewModel.setSpeed(multipleSpeedRestoreSpeed.value)
                    viewModel.playerUpdate.update { PlayerUpdates.None }
                    isMultipleSpeedLocked.value = false
                } else if (!isLongPressing.value && paused.value == false) {
                    suppressTapUntilUp.value = true
                    // Saved so the release step can restore it; a null playback speed falls back
                    // to 1f.
                    longPressOriginalSpeed.value = viewModel.playbackSpeed.value ?: 1f
                    // Nothing in this handler sets this back to true, so on release it decides
                    // whether the speed locks or is restored.
                    isMultipleSpeedLockCandidate.value = false
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    viewModel.setSpeed(multipleSpeedGesture.value)
                    viewModel.playerUpdate.update {
                        PlayerUpdates.MultipleSpeed(
                            multipleSpeedGesture.value,
                            MultipleSpeedState.Holding,
                        )
                    }
                    isLongPressing.value = true
                }
            }
        }

        val gestureDetectorHandlePress: suspend PressGestureScope.(Offset) -> Unit = { offset ->
            val xPercent = offset.x / size.width
            val region =
                when {
                    xPercent > doubleTapRight -> "right"
                    xPercent < doubleTapLeft -> "left"
                    else -> "center"
                }
            val pressTime = System.currentTimeMillis()
            // A press in the same side region shortly after a double tap seek continues that seek
            if (
                (panelShown.value == Panels.None || allowGesturesInPanels.value) &&
                    !areControlsLocked.value &&
                    isDoubleTapSeeking.value &&
                    region != "center" &&
                    region == lastSeekRegion.value &&
                    pressTime - lastSeekTime.value < multiTapContinueWindow
            ) {
                // Makes onTap skip the tap from this press, so a continued seek does not also
                // toggle the controls.
                suppressedByLongPress.value = true
                // Refreshing the time keeps the window open after each further press.
                lastSeekTime.value = pressTime
                when (region) {
                    "left" -> {
                        if (isSeekingForwards.value) viewModel.updateSeekAmount(0)
                        viewModel.handleLeftDoubleTap()
                    }
                    "right" -> {
                        if (!isSeekingForwards.value) viewModel.updateSeekAmount(0)
                        viewModel.handleRightDoubleTap()
                    }
                }
            } else {
                suppressedByLongPress.value = false
                // Ends the session only once the window has passed; a center or opposite-side
                // press inside the window leaves it active.
                if (isDoubleTapSeeking.value && pressTime - lastSeekTime.value >= multiTapContinueWindow) {
                    isDoubleTapSeeking.value = false
                    lastSeekRegion.value = null
                }
            }

            val pressInteraction = PressInteraction.Press(offset)
            interactionSource.emit(pressInteraction)
            val released = tryAwaitRelease()
            interactionSource.emit(
                if (released) {
                    PressInteraction.Release(pressInteraction)
                } else {
                    PressInteraction.Cancel(pressInteraction)
                },
            )

            // Lifting the finger ends a held speed-up unless it became locked
            if (isLongPressing.value) {
                // If the press became a lock candidate, the sped-up rate stays, and the original
                // speed is kept for a later long press to restore.
                if (isMultipleSpeedLockCandidate.value) {
                    isMultipleSpeedLocked.value = true
                    multipleSpeedRestoreSpeed.value = longPressOriginalSpeed.value
                } else {
                    // Otherwise the held speed-up ends with the pre-press speed and a cleared
                    // player update.
                    viewModel.setSpeed(longPressOriginalSpeed.value)
                    viewModel.playerUpdate.update { PlayerUpdates.None }
                }
                isLongPressing.value = false
                isMultipleSpeedLockCandidate.value = false
            }
            suppressTapUntilUp.value = false
        }

        // Because onDoubleTap is supplied, detectTapGestures delays onTap until the double-tap
        // timeout passes without a second tap.
        detectTapGestures(
            onDoubleTap = { handleDoubleTap.invoke(it) },
            onLongPress = { handleLongPress.invoke(it) },
            onPress = { gestureDetectorHandlePress.invoke(this, it) },
            onTap = {
                if (suppressedByLongPress.value) {
                    // The flag is consumed once, so only the tap right after a continued seek is
                    // skipped.
                    suppressedByLongPress.value = false
                    return@detectTapGestures
                }
                if (suppressTapUntilUp.value) {
                    return@detectTapGestures
                }
                val xPercent = it.x / size.width
                when {
                    // Strict bounds, so a tap exactly on a region edge falls through to the
                    // show/hide branches.
                    xPercent > doubleTapLeft && xPercent < doubleTapRight && useSingleTapForCenter.value ->
                        viewModel.handleCenterSingleTap()
                    // Any other tap toggles control visibility.
                    controlsShown.value -> viewModel.hideControls()
                    else -> viewModel.showControls()
                }
            },
        )
    }
}
