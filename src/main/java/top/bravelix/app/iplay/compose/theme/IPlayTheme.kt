package top.bravelix.app.iplay.compose.theme

import androidx.compose.runtime.Composable
import top.bravelix.app.iplay.ex.ui.theme.iPlayTheme

/** The older screens' name for the app theme. */
@Composable
fun IPlayTheme(content: @Composable () -> Unit) {
    iPlayTheme(content)
}
