/*
 * Exposes the measurer as the layout's design info provider through its semantics properties.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.Stable
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.designInfoProvider

@Stable
private class ConstraintLayoutSemantics(
  private val measurer: Measurer2
) : (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(properties: SemanticsPropertyReceiver) {
    properties.designInfoProvider = measurer
  }
}
