/*
 * Holds the cloud sync screen's fixed composable pieces as shared lambdas: resource-backed titles
 * and labels, a back-arrow icon and two literal-text labels. As object properties, each lambda is
 * built once and every read returns the same instance.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.bravelix.app.iplay.R

internal object ComposableSingletonsCloudSyncPreferencesScreen {
  val `lambda-1`: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.setting_item_cloud)
    )
  }

  /**
   * A null contentDescription marks the arrow as decorative, so accessibility services announce
   * nothing for it.
   */
  val `lambda-2`: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
  }

  val `lambda-3`: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.sync_cloud)
    )
  }

  val `lambda-4`: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.sync_local_file)
    )
  }

  val `lambda-5`: @Composable () -> Unit = {
    Text(
      text = "Selected Drive"
    )
  }

  /**
   * Because of the RowScope receiver, lambda-6 and lambda-7 can only be invoked inside a
   * row-scoped content slot.
   */
  val `lambda-6`: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.login_onedrive)
    )
  }

  val `lambda-7`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Retry"
    )
  }


}
