/*
 * Holds the control layout editor's back-arrow icon and two literal labels as composable lambdas,
 * each built once on the object and reused on every read.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsControlLayoutEditorScreen {
  /**
   * This arrow has a description, so screen readers announce it.
   */
  val `lambda-1`: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack,contentDescription = "Back")
  }

  val `lambda-2`: @Composable () -> Unit = {
      Text(text = "Selected")
  }

  val `lambda-3`: @Composable () -> Unit = {
      Text(text = "Available")
  }
}
