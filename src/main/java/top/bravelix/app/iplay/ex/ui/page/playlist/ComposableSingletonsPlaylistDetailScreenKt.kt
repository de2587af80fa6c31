/*
 * Holds fixed composable content for the playlist detail screen, as properties of a single
 * internal object, so each lambda is created once and the same instance can be passed to any
 * composable slot that needs it. None of them takes parameters or reads screen state; they only
 * read theme values. Lambdas with a RowScope receiver fit slots that supply a row, such as button
 * content, and the rest fit plain composable slots.
 */
@file:Suppress("FunctionName", "ObjectPropertyName", "ClassName", "ktlint")

package top.bravelix.app.iplay.ex.ui.page.playlist

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$PlaylistDetailScreenKt` {
  // Placeholder content that renders nothing.
  internal val `lambda$1475923030`: @Composable () -> Unit = {
  }
  /**
   * Accessibility services read out the content description, and the primary tint sets this icon
   * apart from the neutral reorder icon.
   */
  internal val `lambda$600581260`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Check, contentDescription = "Done reordering",
        tint = MaterialTheme.colorScheme.primary)
  }
  /**
   * Tinted with onSurface, the normal content colour, rather than the accent colour used by the
   * check and drag icons.
   */
  internal val `lambda$955638873`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.SwapVert, contentDescription = "Reorder playlist",
        tint = MaterialTheme.colorScheme.onSurface)
  }
  /**
   * The RowScope receiver goes unused; the inner Row is what centres the icon and label
   * vertically.
   */
  internal val `lambda$1819002155`: @Composable RowScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The description is null because the "Play" text next to it already labels it, so a
        // screen reader does not announce the action twice.
        Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null,
            modifier = Modifier.size(20.dp))
        // Leaves a 4 dp gap between the 20 dp icon and the label.
        Spacer(modifier = Modifier.width(4.dp))
        Text(
          text = "Play",
          style = MaterialTheme.typography.labelLarge,
          fontWeight = FontWeight.Bold
        )
    }
  }
  internal val `lambda$_1029664609`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.DragHandle, contentDescription = "Drag to reorder",
        tint = MaterialTheme.colorScheme.primary)
  }
  /**
   * Bold weight makes this label heavier than the Medium-weight cancel label below.
   */
  internal val `lambda$_2012969250`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Remove from Playlist",
      fontWeight = FontWeight.Bold
    )
  }
  internal val `lambda$1729949103`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Cancel",
      fontWeight = FontWeight.Medium
    )
  }
}
