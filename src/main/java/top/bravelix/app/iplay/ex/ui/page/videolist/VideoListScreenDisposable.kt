/*
 * Ends a disposable effect by removing the held lifecycle observer from the held owner's
 * lifecycle.
 */
package top.bravelix.app.iplay.ex.ui.page.videolist

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class VideoListScreenDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
): DisposableEffectResult {
  override fun dispose() {
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
