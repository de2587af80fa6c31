/*
 * Places an element in the same row as positionTime, between the positionTime and durationTime
 * references, with its top and bottom matched to positionTime's.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class PositionTimeConstraint(private val positionTime: ConstrainedLayoutReference, private val durationTime: ConstrainedLayoutReference): AlignCallback {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(positionTime.end, 8.dp)
            end.linkTo(durationTime.start, 8.dp)
            bottom.linkTo(positionTime.bottom)
            top.linkTo(positionTime.top)
            // The width runs from positionTime's end to durationTime's start, with an 8.dp gap on
            // each side.
            width = Dimension.fillToConstraints
        }
    }
}
