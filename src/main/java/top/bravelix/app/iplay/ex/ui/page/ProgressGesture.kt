/*
 * Suspends for as long as the pointer input runs and handles one gesture after another. Each
 * animation is launched in the caller's scope, so the gesture loop never waits for an animation to
 * finish.
 */
package top.bravelix.app.iplay.ex.ui.page

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Drives the progress towards 1 while a pointer is down and back to 0 once it is released or cancelled.
suspend fun PointerInputScope.progressGestures(
    animationScope: CoroutineScope,
    progressAnimation: Animatable<Float, AnimationVector1D>
) {
    // The positional arguments are damping ratio 0.5, stiffness 300 and visibility threshold
    // 0.001. A damping ratio below 1 lets the value overshoot past 1 and past 0 before it settles.
    val spec = spring(0.5f, 300f, 0.001f)
    awaitEachGesture {
        // Passing false still starts the progress when another handler, such as a clickable, has
        // already consumed the press.
        awaitFirstDown(requireUnconsumed = false)
        animationScope.launch {
            progressAnimation.animateTo(1f, spec)
        }
        waitForUpOrCancellation()
        // Starting a new animateTo cancels the one still running, so an early release reverses the
        // progress from its current value.
        animationScope.launch {
            progressAnimation.animateTo(0f, spec)
        }
    }
}
