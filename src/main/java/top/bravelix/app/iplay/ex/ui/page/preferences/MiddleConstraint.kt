/*
 * Spans an element across the full parent width and stretches it vertically between the topRight
 * and bottomLeft references.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import androidx.compose.ui.unit.dp

class MiddleConstraint(private val topRight: ConstrainedLayoutReference, private val bottomLeft: ConstrainedLayoutReference): AlignCallback {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(topRight.bottom, 12.dp)
            bottom.linkTo(bottomLeft.top, 12.dp)
            // The height fills the gap between the bottom of topRight and the top of bottomLeft,
            // minus 12.dp on each side.
            height = Dimension.fillToConstraints
        }
    }

}
