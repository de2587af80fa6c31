/*
 * Supplies fixed composable pieces for a site edit sheet: a small rounded bar, a cancel label for
 * a row-scoped slot, and labels and placeholders for the site name, server URL, username and
 * password fields. Each piece is a stored lambda with no inputs beyond its receiver, so the same
 * instance can be passed again on every recomposition. The bar passes the empty lambda declared
 * first as its Surface content. Object properties initialize in order, so that empty lambda must
 * stay declared above the bar.
 */
package top.bravelix.app.iplay.ex.ui.page.account.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.bravelix.app.iplay.R

object `ComposableSingletons$SiteEditSheetKt` {
    /**
     * Empty content for the bar's Surface, which needs only its shape and color and draws no
     * children.
     */
    internal val `lambda$-1022469653`: @Composable () -> Unit = {}

    /**
     * Draws a 32 by 4 dp bar with 8 dp padding above and below. The 2 dp corner radius is half the
     * height, so the ends are fully round. Its color is onSurfaceVariant at 40% alpha.
     */
    internal val `lambda$-264379056`: @Composable () -> Unit = {
        Surface(
            modifier = Modifier
                .padding(vertical = 8.dp)
                .size(width = 32.dp, height = 4.dp),
            shape = RoundedCornerShape(2.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
            content = `lambda$-1022469653`
        )
    }

    /**
     * The RowScope receiver lets this label fill a row-based slot; the row shows only the text.
     */
    internal val `lambda$1938947849`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    internal val `lambda$1310282032`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.account_site_name))
    }

    internal val `lambda$-1272903080`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.account_server_url))
    }

    /**
     * Placeholder for the server URL field, kept separate from its label above.
     */
    internal val `lambda$1613853465`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.account_server_url_placeholder))
    }

    internal val `lambda$-1455194751`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.username))
    }

    /**
     * This password label and the hint after it both come through stringResource, so their text
     * follows the active locale.
     */
    internal val `lambda$342255712`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.account_new_password_optional))
    }

    internal val `lambda$-33577759`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.account_keep_current_password))
    }
}
