package top.bravelix.app.iplay.ex.ui.page.videolist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable Singletons for VideoListScreen
 *
 * Holds static composable lambdas (no state captured) so they are not
 * recreated on every recomposition.
 */
@Suppress(
  "ObjectPropertyName",
  "ktlint:standard:function-naming",
)
internal object ComposableSingletonsVideoListScreen {
  /**
   * "Close" button content
   * Static composable - no state or lambdas captured
   */
  @JvmField
  val lambda580759704: @Composable RowScope.() -> Unit = { Text("Close") }

  /**
   * "Moved to Private Space" headline text
   * Static composable - no state or lambdas captured
   */
  @JvmField
  val lambda927510612: @Composable () -> Unit = {
    Text("Moved to Private Space", style = MaterialTheme.typography.headlineSmall)
  }
}
