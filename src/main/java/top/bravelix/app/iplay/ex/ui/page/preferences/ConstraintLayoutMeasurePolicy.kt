/*
 * Measures and places the constraint layout's children through the measurer. Each pass reads the
 * content tracker and the remeasure flag, so a change to either state causes the layout to be
 * measured again.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

@Stable
private class ConstraintLayoutMeasurePolicy(
  private val contentTracker: MutableState<Unit>,
  private val measurer: Measurer2,
  private val constraintSet: ConstraintSetForInlineDsl,
  private val optimizationLevel: Int,
  private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {
  override fun MeasureScope.measure(
    measurables: List<Measurable>,
    constraints: Constraints,
  ): MeasureResult {
    // A new map is created on every pass. performMeasure fills it, and the placement block then
    // reads it.
    val placeables = mutableMapOf<Measurable, Placeable>()
    contentTracker.value
    
    val builtMeasureResult = measurer.performMeasure(constraints,
      layoutDirection,
      constraintSet,
      measurables,
      placeables,optimizationLevel)
    
    // Only reading this flag matters here: flipping it forces this measure to run again even when
    // the constraints are unchanged.
    remeasureRequesterState.value
    
    return layout(builtMeasureResult.width, builtMeasureResult.height) {
      measurer.performLayout(this, measurables, placeables)
    }
  }
}
