package top.bravelix.app.iplay.ex.presentation.components

import androidx.compose.runtime.Composable

// Empty slot used by the tinted slider item.
object `ComposableSingletons$TintedSliderItemKt` {
    /**
     * Draws nothing, so the slot it fills stays blank.
     */
    internal val `lambda$1821279405`: @Composable () -> Unit = {}
}
