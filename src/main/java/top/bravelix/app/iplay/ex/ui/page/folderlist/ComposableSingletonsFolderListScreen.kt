/*
 * Holds fixed composable lambdas for the folder list screen: an empty-state message for when no
 * video folders exist, plus the placeholder text, search icon, close icon and empty expanded
 * content of a search bar. Each is a field created once, so every use shares the same lambda
 * instance.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import top.bravelix.app.iplay.ex.ui.page.states.EmptyState

internal object ComposableSingletonsFolderListScreen {
  /**
   * The LazyItemScope receiver means this is emitted as a list item, standing in for folder rows.
   */
  @JvmField

  val `lambda-2121192641`: @Composable LazyItemScope.() -> Unit =  {
    EmptyState(
        icon = Icons.Filled.Folder,
        title = "No video folders found",
        description = "Add some video files to your device to see them here"
    )
  }


  /**
   * Its body is empty, so nothing appears below the bar.
   */
  @JvmField

  val `lambda-1947928998`: @Composable ColumnScope.() -> Unit =  {
    // The search bar shows no expanded content
  }


  @JvmField

  val `lambda-211982607`: @Composable () -> Unit =  {
    androidx.compose.material3.Text(
        "Search videos..."
    )
  }


  @JvmField

  val `lambda-1213038478`: @Composable () -> Unit =  {
    androidx.compose.material3.Icon(
        Icons.Filled.Search,
        contentDescription = "Search"
    )
  }


  /**
   * Screen readers announce this icon as "Cancel", not "Close".
   */
  @JvmField

  val `lambda-624007279`: @Composable () -> Unit =  {
    androidx.compose.material3.Icon(
        Icons.Filled.Close,
        contentDescription = "Cancel"
    )
  }

}
