/*
 * Holds fixed pieces of the crash screen as composable lambda values, created once when the object
 * is first used: the title text, a top bar around that title, three button labels, and the copy
 * and email icons. The labels are RowScope lambdas, so they can be passed as button content.
 */
package top.bravelix.app.iplay.ex.presentation.crash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import top.bravelix.app.iplay.ex.ui.utils.getLocalized

internal object ComposableSingletonsCrashActivity {

    internal val `lambda$1127215914`: @Composable () -> Unit = {
        Text(getLocalized(R.string.crash_screen_title))
    }

    /**
     * Wraps the title lambda above in the shared top bar, so the bar shows that same title text.
     */
    internal val `lambda$-1468921377`: @Composable () -> Unit = {
        CustomTopAppBar(`lambda$1127215914`)
    }

    /**
     * The RowScope receiver lets these labels run inside a button's row.
     */
    internal val `lambda$2071289697`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.crash_screen_fix_crash))
    }

    internal val `lambda$-694601046`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.crash_screen_share))
    }

    internal val `lambda$-1616434726`: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = null)
    }

    internal val `lambda$263002257`: @Composable () -> Unit = {
        Icon(Icons.Default.Email, contentDescription = null)
    }

    internal val `lambda$-530287032`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.crash_screen_restart))
    }
}
