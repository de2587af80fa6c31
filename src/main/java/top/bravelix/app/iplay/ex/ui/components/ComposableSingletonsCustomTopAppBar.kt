package top.bravelix.app.iplay.ex.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Empty content slots used as defaults by the top app bar.
internal object ComposableSingletonsCustomTopAppBar {

    /**
     * Emits nothing, so a slot left at this default adds no content to the bar.
     */
    internal val `lambda$1898940328`: @Composable () -> Unit = {
    }

    /**
     * Row-scoped empty slots, kept as separate instances.
     */
    internal val `lambda$1884286726`: @Composable RowScope.() -> Unit = {
    }

    internal val `lambda$-869637782`: @Composable RowScope.() -> Unit = {
    }

    internal val `lambda$-722860982`: @Composable RowScope.() -> Unit = {
    }
}
