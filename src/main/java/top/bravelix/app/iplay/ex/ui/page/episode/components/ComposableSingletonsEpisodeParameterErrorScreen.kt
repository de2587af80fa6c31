/*
 * Fixed pieces of the episode parameter-error screen: a "Parameter Error" text, a back-arrow icon
 * and a "Go Back" row label.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.microsoft.fluent.mobile.icons.R.drawable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

object ComposableSingletonsEpisodeParameterErrorScreen {
  /**
   * Unlike lambda_3, this has no receiver scope, so it fits any plain composable slot.
   */
  @JvmField
  internal val lambda_1: @Composable () -> Unit = {
    Text(text = "Parameter Error")
  }
  /**
   * The arrow is a Fluent icon drawable turned into an imageVector by getVector, and its
   * description is the localized back string, unlike the hard-coded English texts here.
   */
  @JvmField
  internal val lambda_2: @Composable () -> Unit = {
    Icon(
      imageVector = getVector(drawable.ic_fluent_arrow_left_24_filled),
      contentDescription = stringResource(R.string.back),
    )
  }
  @JvmField
  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text(text = "Go Back")
  }
}
