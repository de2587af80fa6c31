/*
 * Holds a single reusable Row-scoped lambda that shows a fixed Retry label for a retry button.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object SimilarSectionSingletons {
    val retryButtonLambda: @Composable RowScope.() -> Unit = { Text("Retry") }
}
