/*
 * Draws the bottom-right button list inside a flow row, in list order, each previewed at 20.dp; an
 * empty list draws nothing.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import top.bravelix.app.iplay.ex.preferences.PlayerButton

class BottomRightButtons(private val bottomRightButtons: List<PlayerButton>): PlayerButtonLayout {
    @Composable
    override fun FlowRowScope.Buttons() {
        bottomRightButtons.forEach { it.PreviewButton(20.dp) }
    }
}
