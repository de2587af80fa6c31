/*
 * Three composable lambdas with empty bodies emit no UI. Passing one to a slot supplies a non-null
 * value that renders nothing there.
 */
package top.bravelix.app.iplay.ex.presentation.components

import androidx.compose.runtime.Composable

// Empty slots used by the slider items.
object `ComposableSingletons$SliderItemKt` {
    internal val `lambda$1602351128`: @Composable () -> Unit = {}

    internal val `lambda$_1326270584`: @Composable () -> Unit = {}

    internal val `lambda$392909506`: @Composable () -> Unit = {}
}
