/*
 * Holds one shared Row-scoped lambda that shows a fixed Play label inside a button.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PlayerConfigSingletons {
    val playButtonLambda: @Composable RowScope.() -> Unit = { Text("Play") }
}
