/*
 * Requests a new measure: flipping a Boolean that the measure policy reads invalidates it, and
 * knownDirty flags the constraint set.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

internal class LandscapeConstraintLayoutRemeasure(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : Function0<Unit> {
    override fun invoke() {
        val state = remeasureRequesterState
        // Toggling makes every call change the value, for example false to true and then back to
        // false.
        state.value = state.value.not()
        constraintSet.knownDirty = true
    }
}
