/*
 * Anchors an element at the parent's top-left corner and lets it extend to the right until it
 * reaches the topRight reference.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import androidx.compose.ui.unit.dp

class TopLeftConstraint(private val topRight: ConstrainedLayoutReference): AlignCallback {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            top.linkTo(parent.top)
            end.linkTo(topRight.start, margin = 2.dp)
            // The width stretches to fill that span and leaves a 2.dp gap before topRight.
            width = Dimension.fillToConstraints
        }
    }

}
