/*
 * Holds two button labels: a medium-weight cancel and a bold delete, so the delete label stands
 * out.
 */
package top.bravelix.app.iplay.ex.ui.page.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

object ComposableSingletonsDeleteConfirmationDialog {
    internal val lambda1966246662: @Composable RowScope.() -> Unit = {
        Text("Cancel", fontWeight = FontWeight.Medium)
    }

    /**
     * Bold weight sets this label apart from the cancel label's medium weight.
     */
    internal val lambda70869143: @Composable RowScope.() -> Unit = {
        Text("Delete", fontWeight = FontWeight.Bold)
    }
}
