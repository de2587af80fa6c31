/*
 * Fixed row contents for the episode loading state: two identical rows with a refresh icon and
 * "Retry", a text-only "Retry" row and a "Dismiss" row. As RowScope lambdas, their children are
 * laid out horizontally in whatever Row-scoped slot receives them.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsEpisodeLoadingState {
  /**
   * The icon has no content description, so only the "Retry" text labels it for accessibility, and
   * the 8dp spacer separates the 18dp icon from that text.
   */
  @JvmField
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Spacer(
      modifier = Modifier.width(8.dp),
    )
    Text(text = "Retry")
  }
  /**
   * Same content as lambda_1, so swapping one for the other changes nothing on screen.
   */
  @JvmField
  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Spacer(
      modifier = Modifier.width(8.dp),
    )
    Text(text = "Retry")
  }
  /**
   * Retry label alone, with no icon or spacer.
   */
  @JvmField
  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text(text = "Retry")
  }
  @JvmField
  internal val lambda_4: @Composable RowScope.() -> Unit = {
    Text(text = "Dismiss")
  }
}
