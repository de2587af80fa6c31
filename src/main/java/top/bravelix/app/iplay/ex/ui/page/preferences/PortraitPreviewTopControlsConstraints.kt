/*
 * Stretches an element across the parent's width and fills the vertical space between the bottom
 * of topControls and the top of bottomControls, with a 16.dp margin on each side.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class PortraitPreviewTopControlsConstraints(
    private val topControls: ConstrainedLayoutReference,
    private val bottomControls: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        constrainAs.top.linkTo(topControls.bottom, 16.dp)
        constrainAs.bottom.linkTo(bottomControls.top, 16.dp)
        // The height is whatever gap remains after both margins, so a 400.dp gap between the
        // controls gives 368.dp.
        constrainAs.height = Dimension.fillToConstraints
    }
}
