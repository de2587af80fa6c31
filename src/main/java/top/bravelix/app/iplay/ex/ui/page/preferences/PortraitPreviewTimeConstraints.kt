/*
 * Constraint block that fills the horizontal gap between a position label and a duration label,
 * leaving 8 dp on each side, on the same row as the position label.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class PortraitPreviewTimeConstraints(
    private val positionTime: ConstrainedLayoutReference,
    private val durationTime: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(
        constrainScope: ConstrainScope,
    ) {
        constrainScope.start.linkTo(positionTime.end, 8.dp)
        constrainScope.end.linkTo(durationTime.start, 8.dp)
        // Linking both bottom and top to the position label's edges centers the element vertically
        // on that label.
        constrainScope.bottom.linkTo(positionTime.bottom)
        constrainScope.top.linkTo(positionTime.top)
        constrainScope.width = Dimension.fillToConstraints
    }
}
