/*
 * Pins an element to the parent's start and bottom edges and leaves its size unset.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.constraintlayout.compose.ConstrainScope

object BottomLeftAlign : AlignCallback {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            bottom.linkTo(parent.bottom)
        }
    }
}
