/*
 * Keeps constant text labels for a rename dialog as top-level composable lambdas, each built once.
 */
package top.bravelix.app.iplay.ex.ui.page.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * The RowScope receiver fits Material3 button content slots, and the bold weight sets this label
 * above the medium-weight Cancel label.
 */
internal val renameButtonLambda: @Composable RowScope.() -> Unit = {
    Text(text = "Rename", fontWeight = FontWeight.Bold)
}
internal val renameCancelButtonLambda: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel", fontWeight = FontWeight.Medium)
}
internal val newNameLabelLambda: @Composable () -> Unit = {
    Text(text = "New name", fontWeight = FontWeight.Medium)
}
