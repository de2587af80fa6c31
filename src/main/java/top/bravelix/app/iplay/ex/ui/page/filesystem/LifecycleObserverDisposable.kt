/*
 * The disposal result for a Compose DisposableEffect. When the effect leaves composition or its
 * keys change, it removes the given observer from the owner's lifecycle.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
