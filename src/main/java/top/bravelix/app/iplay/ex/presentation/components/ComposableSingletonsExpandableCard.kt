/*
 * Stores three fixed composable lambdas: two text slots and one icon slot. Each lambda is created
 * once as a val of the object and reused wherever it is passed.
 */
package top.bravelix.app.iplay.ex.presentation.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared content of the expandable card: sample texts and the expand icon.
object `ComposableSingletons$ExpandableCardKt` {
    /**
     * Takes a Boolean parameter and ignores it, so the text is the same whatever value is passed.
     */
    internal val `lambda$_315856903`: @Composable (Boolean) -> Unit = { _ ->
        Text("Hello World")
    }

    internal val `lambda$_1448660192`: @Composable () -> Unit = {
        Text("SPOjao;sjd")
    }

    /**
     * A null content description marks the icon as decorative for accessibility services.
     */
    internal val `lambda$_2010095050`: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowDropDown, contentDescription = null)
    }
}
