/*
 * Builds a menu from three nested lambdas. The box-scope lambda opens a DropdownMenu whose content
 * is the column-scope lambda, and that lambda adds one DropdownMenuItem whose text is the first
 * lambda.
 */
package top.bravelix.app.iplay.ex.presentation.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared content of the exposed drop-down menu: an always-open menu with one empty item.
object `ComposableSingletons$ExposedDropDownMenuKt` {
    internal val `lambda$1928266672`: @Composable () -> Unit = {
        Text("")
    }

    /**
     * The item's onClick is empty, so selecting it changes nothing.
     */
    internal val `lambda$1291703680`: @Composable ColumnScope.() -> Unit = {
        DropdownMenuItem(text = `lambda$1928266672`, onClick = {})
    }

    /**
     * Expanded is fixed to true and onDismissRequest does nothing, so this menu stays open
     * whenever it is composed and an outside tap cannot close it.
     */
    internal val `lambda$227702619`: @Composable ExposedDropdownMenuBoxScope.() -> Unit = {
        DropdownMenu(expanded = true, onDismissRequest = {}, content = `lambda$1291703680`)
    }
}
