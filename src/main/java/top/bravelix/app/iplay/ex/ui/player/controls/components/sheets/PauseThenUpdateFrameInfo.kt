/*
 * Pauses playback if needed, then refreshes frame info after a delay. Each callback is read from
 * its State when invoked, so the latest lambda runs.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

internal suspend fun pauseThenUpdateFrameInfo(
    isPaused: Boolean,
    currentOnPause: State<() -> Unit>,
    currentOnUpdateFrameInfo: State<() -> Unit>,
) {
    if (!isPaused) {
        currentOnPause.value.invoke()
        // If playback was running, the update fires 150 ms after the pause call; if already
        // paused, it fires after 100 ms.
        delay(50)
    }
    delay(100)
    currentOnUpdateFrameInfo.value.invoke()
}
