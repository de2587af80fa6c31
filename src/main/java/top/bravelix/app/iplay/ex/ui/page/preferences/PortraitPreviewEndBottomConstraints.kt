/*
 * Pins an element to the parent's bottom-end corner by linking only its end and bottom edges to
 * the parent's.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.constraintlayout.compose.ConstrainScope

internal object PortraitPreviewEndBottomConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(constrainAs.parent.end)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }
}
