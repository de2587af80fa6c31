/*
 * Pins an element to the parent's end and bottom edges and leaves its size unset.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.constraintlayout.compose.ConstrainScope

object BottomRightAlign: AlignCallback {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }
    }
}
