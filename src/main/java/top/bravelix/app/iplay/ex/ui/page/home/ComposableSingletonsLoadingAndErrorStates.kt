/*
 * Supplies the content row for a retry button shown in the loading and error states.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver lets this go straight into a button's content slot, which lays out the 18
 * dp refresh icon, an 8 dp gap and the fixed English label side by side.
 */
internal val retryButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(Icons.Default.Refresh, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Retry")
}
