/*
 * Holds fixed composable content for the playlist list screen: the icon for the create action and
 * the titles, field labels and button labels used when creating or renaming a playlist. Lambdas
 * with a RowScope receiver fit row-scoped slots such as button content, and the rest fit plain
 * composable slots.
 */
@file:Suppress("FunctionName", "ObjectPropertyName", "ClassName", "ktlint")

package top.bravelix.app.iplay.ex.ui.page.playlist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$PlaylistScreenKt` {
  /**
   * The content description gives screen readers a label, since the icon shows no text of its own.
   */
  internal val `lambda$_612096071`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Add, contentDescription = "Create Playlist")
  }
  internal val `lambda$_984673301`: @Composable () -> Unit = {
    Text(text = "Create Playlist")
  }
  internal val `lambda$_1918786576`: @Composable () -> Unit = {
    Text(text = "Playlist Name")
  }
  internal val `lambda$1200350802`: @Composable RowScope.() -> Unit = {
    Text(text = "Create")
  }
  internal val `lambda$1618239504`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }
  internal val `lambda$_1138284196`: @Composable () -> Unit = {
    Text(text = "Rename Playlist")
  }
  /**
   * Same text as the create form's field label, but held in a separate lambda.
   */
  internal val `lambda$1233975`: @Composable () -> Unit = {
    Text(text = "Playlist Name")
  }
  internal val `lambda$_1903386475`: @Composable RowScope.() -> Unit = {
    Text(text = "Rename")
  }
  internal val `lambda$27739159`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }
}
