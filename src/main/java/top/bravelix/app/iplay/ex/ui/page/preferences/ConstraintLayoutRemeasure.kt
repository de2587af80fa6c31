/*
 * Requests a new measurement by flipping the shared boolean and marking the constraint set as
 * dirty, so the next measure pass rebuilds the constraints.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

@Stable
private class ConstraintLayoutRemeasure(
  private val remeasureRequesterState: MutableState<Boolean>,
  private val constraintSet: ConstraintSetForInlineDsl,
) : () -> Unit {
  override fun invoke() {
    // Negating the value guarantees that the state changes on every call, unlike writing a fixed
    // value.
    remeasureRequesterState.value = !remeasureRequesterState.value
    constraintSet.setKnownDirty(true)
  }
}
