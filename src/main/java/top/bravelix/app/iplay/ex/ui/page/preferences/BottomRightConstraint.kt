/*
 * Places an element 10.dp above the seekbar reference, stretching from the parent's start to just
 * before the bottomRight reference.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class BottomRightConstraint(private val seekbar: ConstrainedLayoutReference, private val bottomRight: ConstrainedLayoutReference): AlignCallback {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            bottom.linkTo(seekbar.top, 10.dp)
            end.linkTo(bottomRight.start, 8.dp)
            // The width fills the span from the parent's start to bottomRight's start, minus the
            // 8.dp margin.
            width = Dimension.fillToConstraints
        }
    }
}
