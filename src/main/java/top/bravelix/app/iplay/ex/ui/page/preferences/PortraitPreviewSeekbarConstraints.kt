/*
 * Stretches an element across the parent's full width, from its start edge to its end edge, and
 * places it just above the given seekbar reference.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class PortraitPreviewSeekbarConstraints(
    private val seekbar: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        // The 12.dp margin keeps a gap between this element's bottom and the seekbar's top.
        constrainAs.bottom.linkTo(seekbar.top, 12.dp)
        // The width follows the start-to-end span, not the content.
        constrainAs.width = Dimension.fillToConstraints
    }
}
