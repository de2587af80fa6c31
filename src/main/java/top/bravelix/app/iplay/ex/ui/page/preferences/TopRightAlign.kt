/*
 * Pins an element to the parent's top-right corner, with a width that follows its content but can
 * shrink to fit.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

object TopRightAlign : AlignCallback {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(parent.top)
            end.linkTo(parent.end)
            width = Dimension.preferredWrapContent
        }
    }
}
