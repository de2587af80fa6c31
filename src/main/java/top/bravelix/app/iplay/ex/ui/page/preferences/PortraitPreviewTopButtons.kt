/*
 * Emits one 20 dp preview button per entry of the top button list, in list order, inside a flow
 * row for the PlayerButtonLayout contract; an empty list emits nothing.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.ex.preferences.PlayerButton

internal class PortraitPreviewTopButtons(
    private val topButtons: List<PlayerButton>,
) : PlayerButtonLayout {
    @Composable
    override fun FlowRowScope.Buttons() {
        val top = topButtons
        top.forEach {
            PreviewButton(it, 20.dp)
        }
    }
}
