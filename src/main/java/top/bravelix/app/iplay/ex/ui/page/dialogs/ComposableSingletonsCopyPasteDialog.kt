/*
 * Holds composable lambdas for dialog button content: an empty body, a cancel row, and a bold done
 * label. Being object fields, each is built once, when the object is first used.
 */
package top.bravelix.app.iplay.ex.ui.page.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ComposableSingletonsCopyPasteDialog {
    /**
     * Emits no UI when invoked.
     */
    internal val lambda65601706: @Composable () -> Unit = {}

    /**
     * The 4 dp end padding separates the icon from its text within the row.
     */
    internal val lambda1587212560: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Cancel, "Cancel", Modifier.padding(end = 4.dp))
        Text("Cancel", fontWeight = FontWeight.Medium)
    }

    internal val lambda1442845466: @Composable RowScope.() -> Unit = {
        Text("Done", fontWeight = FontWeight.Bold)
    }
}
