/*
 * Holds one shared composable row body: a small add icon, an 8 dp gap, then the add-site label. It
 * is stored as a value with a RowScope receiver, so any row-based slot can take the same instance.
 */
package top.bravelix.app.iplay.ex.ui.page.account.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.bravelix.app.iplay.R

object `ComposableSingletons$EmptyStateViewKt` {
    /**
     * The icon has no content description, so accessibility services announce only the following
     * text; 18 dp keeps the icon small beside the label.
     */
    internal val `lambda$-1324515962`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = stringResource(R.string.account_add_site_button))
    }
}
