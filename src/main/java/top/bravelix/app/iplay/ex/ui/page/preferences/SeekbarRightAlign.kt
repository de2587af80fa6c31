/*
 * Pins an element to the parent's end, 10.dp above the seekbar reference.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class SeekbarRightAlign(private val seekbar: ConstrainedLayoutReference): AlignCallback {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            end.linkTo(parent.end)
            bottom.linkTo(seekbar.top, 10.dp)
            // The width follows the content but can shrink to fit within the constraints.
            width = Dimension.preferredWrapContent
        }
    }
}
