/*
 * Compose disposable-effect result that resumes playback when the effect leaves composition or its
 * keys change. It calls the newest unpause lambda held in the State.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

internal class UnpauseOnDispose(
    private val currentOnUnpause: State<() -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        currentOnUnpause.value.invoke()
    }
}
