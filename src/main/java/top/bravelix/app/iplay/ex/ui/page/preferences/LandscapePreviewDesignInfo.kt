/*
 * Semantics block that sets the given ConstraintLayout measurer as the receiver's
 * designInfoProvider, so it can be passed wherever a semantics lambda is expected.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.designInfoProvider

class LandscapePreviewDesignInfo(
    private val measurer: Measurer2,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(
        receiver: SemanticsPropertyReceiver,
    ) {
        receiver.designInfoProvider = measurer
    }
}
