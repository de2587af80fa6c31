/*
 * Measures the ConstraintLayout's children with a Measurer2 and the given constraint set, then
 * places them. Each child's Placeable is collected into a map that the placement block reuses.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

internal class LandscapeConstraintLayoutMeasure(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Insertion-ordered map that performMeasure fills and LandscapeConstraintLayoutPlacement
        // reads, so measuring and placing share the same Placeables.
        val map = LinkedHashMap<Measurable, Placeable>()
        // This bare read registers the measure pass as a reader of contentTracker, so the content
        // pass's write to it triggers measuring again.
        contentTracker.value
        val size = measurer.performMeasure(
            constraints,
            this.layoutDirection,
            constraintSet,
            measurables,
            map,
            optimizationLevel
        )
        // Read for the same reason, so a toggle from LandscapeConstraintLayoutRemeasure also
        // causes a new measure.
        remeasureRequesterState.value
        return this.layout(
            size.width,
            size.height,
            placementBlock = LandscapeConstraintLayoutPlacement(measurer, measurables, map)
        )
    }
}
