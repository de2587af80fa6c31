/*
 * Constraint block that spans an element from the parent's start edge to its end edge and pins its
 * top 16 dp below the parent's top.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object PortraitPreviewRootConstraints : (ConstrainScope) -> Unit {
    override fun invoke(
        constrainScope: ConstrainScope,
    ) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.top.linkTo(constrainScope.parent.top, 16.dp)
        // With fillToConstraints the width is taken from the start-to-end links rather than from
        // the content.
        constrainScope.width = Dimension.fillToConstraints
    }
}
