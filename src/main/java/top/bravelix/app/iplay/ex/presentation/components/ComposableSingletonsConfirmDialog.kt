/*
 * Holds two fixed composable lambdas that render button text inside a RowScope. Each is a single
 * val, so every use gets the same lambda instance.
 */
package top.bravelix.app.iplay.ex.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import top.bravelix.app.iplay.R

// Shared button labels of the confirm dialog.
object `ComposableSingletons$ConfirmDialogKt` {
    /**
     * The cancel label uses medium weight and the confirm label below uses bold, which gives the
     * two buttons different emphasis.
     */
    internal val `lambda$324740880`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.generic_cancel), fontWeight = FontWeight.Medium)
    }

    internal val `lambda$1422956729`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.generic_confirm), fontWeight = FontWeight.Bold)
    }
}
