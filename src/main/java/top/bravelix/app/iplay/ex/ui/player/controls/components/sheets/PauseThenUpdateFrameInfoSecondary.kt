/*
 * Pauses playback when it is running, waits, then invokes the frame-info update. Both lambdas come
 * from State values read at call time.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

internal suspend fun pauseThenUpdateFrameInfoSecondary(
    isPaused: Boolean,
    currentOnPause: State<() -> Unit>,
    currentOnUpdateFrameInfo: State<() -> Unit>,
) {
    if (!isPaused) {
        currentOnPause.value.invoke()
        // Running case: 50 ms plus 100 ms, so the update comes 150 ms after pausing; when already
        // paused, only 100 ms.
        delay(50)
    }
    delay(100)
    currentOnUpdateFrameInfo.value.invoke()
}
