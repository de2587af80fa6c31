/*
 * Places the measured children by handing the placement scope, the measurables and the Placeable
 * map to Measurer2.performLayout.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

internal class LandscapeConstraintLayoutPlacement(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        // The measurables and map are the ones captured by LandscapeConstraintLayoutMeasure in the
        // same measure call.
        measurer.performLayout(scope, measurables, placeableMap)
    }
}
