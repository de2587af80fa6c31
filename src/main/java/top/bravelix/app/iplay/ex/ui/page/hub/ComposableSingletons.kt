/*
 * Holds two fixed composable lambdas for the hub screen's top bar: a back-arrow icon whose content
 * description comes from a string resource, and the hub title. Because they live in fields of a
 * singleton object, every caller reading a field gets the same lambda instance instead of a new
 * one each time.
 */
package top.bravelix.app.iplay.ex.ui.page.hub

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.microsoft.fluent.mobile.icons.R as FluentR

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.ex.ui.utils.getVector

object ComposableSingletons {
  /**
   * The fields are var, so reassigning one changes what every later reader gets. The title is
   * bold, centered, kept to one unwrapped line and ellipsized when too long.
   */
  internal object HubScreenKt {
    /**
     * Back navigation icon.
     */
    @JvmField var lambda1795348831: @Composable () -> Unit = {
      Icon(
        imageVector = getVector(FluentR.drawable.ic_fluent_arrow_left_24_filled),
        contentDescription = stringResource(R.string.back),
      )
    }

    /**
     * Hub title text.
     */
    @JvmField var lambda1868770257: @Composable () -> Unit = {
      val localized = getLocalized(R.string.menu_hub)
      val bodyLarge = MaterialTheme.typography.bodyLarge
      val bold = FontWeight.Bold
      val onSurface = MaterialTheme.colorScheme.onSurface
      Text(
        text = localized,
        color = onSurface,
        fontWeight = bold,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        style = bodyLarge,
      )
    }
  }
}
