package top.bravelix.app.iplay.ex.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Empty content slots used as defaults by the top app bar extensions.
internal object ComposableSingletonsTopAppBarExtensions {

    /**
     * Composes nothing, so an unset slot draws no content.
     */
    internal val `lambda$654199223`: @Composable () -> Unit = {
    }

    /**
     * Row-scoped variant for slots laid out in a Row.
     */
    internal val `lambda$-1209116903`: @Composable RowScope.() -> Unit = {
    }
}
