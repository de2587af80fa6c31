/*
 * Holds the add-connection dialog's fixed texts as composable lambdas, each created once and kept
 * in a field, so the same instance can be reused instead of being rebuilt on every recomposition.
 * Each field pairs a group key with a body that draws a single Text. The only outside value the
 * bodies read is MaterialTheme.
 */
package top.bravelix.app.iplay.ex.ui.page.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

// Shared composable lambdas for AddConnectionDialog; each key is the lambda's fixed group key.
@kotlin.Suppress("EXPERIMENTAL_API_USAGE_ERROR")
internal object `ComposableSingletons$AddConnectionDialogKt` {
  /**
   * The false argument marks the lambda as untracked. Its body captures no changing values, so it
   * never needs a new instance. The title is drawn in headlineSmall at Medium weight.
   */
  internal val `lambda$71503136` : @Composable () -> Unit = composableLambdaInstance(71503136,  false) @Composable { 

    Text(
      text = "Add Network Connection",
    fontWeight = FontWeight.Medium,
    style = MaterialTheme.typography.headlineSmall
    )
  } as @Composable () -> Unit

  /**
   * The RowScope receiver lets this lambda fill slots that expect row content. The scope itself is
   * ignored. Save is drawn in SemiBold, a heavier weight than Cancel's Medium.
   */
  internal val `lambda$-1930573300` : @Composable RowScope.() -> Unit = composableLambdaInstance(-1930573300,  false) @Composable { _: RowScope -> 

    Text(
      text = "Save",
    fontWeight = FontWeight.SemiBold
    )
  } as @Composable RowScope.() -> Unit

  internal val `lambda$184958171` : @Composable RowScope.() -> Unit = composableLambdaInstance(184958171,  false) @Composable { _: RowScope -> 

    Text(
      text = "Cancel",
    fontWeight = FontWeight.Medium
    )
  } as @Composable RowScope.() -> Unit

  /**
   * From here on, each field label uses maxLines = 1 with Ellipsis, so a narrow field cuts the
   * label short instead of wrapping it onto a second line.
   */
  internal val `lambda$1159643989` : @Composable () -> Unit = composableLambdaInstance(1159643989,  false) @Composable { 

    Text(
      text = "Name",
    maxLines = 1,
    overflow = TextOverflow.Ellipsis
    )
  } as @Composable () -> Unit

  internal val `lambda$-1659686165` : @Composable () -> Unit = composableLambdaInstance(-1659686165,  false) @Composable { 

    Text(
      text = "Protocol",
    maxLines = 1,
    overflow = TextOverflow.Ellipsis
    )
  } as @Composable () -> Unit

  internal val `lambda$412016753` : @Composable () -> Unit = composableLambdaInstance(412016753,  false) @Composable { 

    Text(
      text = "Host/IP Address",
    maxLines = 1,
    overflow = TextOverflow.Ellipsis
    )
  } as @Composable () -> Unit

  /**
   * This sample address is only drawn, never parsed, so it sets no value for the host.
   */
  internal val `lambda$1070399632` : @Composable () -> Unit = composableLambdaInstance(1070399632,  false) @Composable { 

    Text(
      text = "192.168.1.100",
    maxLines = 1,
    overflow = TextOverflow.Ellipsis
    )
  } as @Composable () -> Unit

  internal val `lambda$229658252` : @Composable () -> Unit = composableLambdaInstance(229658252,  false) @Composable { 

    Text(
      text = "Port",
    maxLines = 1,
    overflow = TextOverflow.Ellipsis
    )
  } as @Composable () -> Unit

  internal val `lambda$763828419` : @Composable () -> Unit = composableLambdaInstance(763828419,  false) @Composable { 

    Text(
      text = "Path",
    maxLines = 1,
    overflow = TextOverflow.Ellipsis
    )
  } as @Composable () -> Unit

  /**
   * The single slash is display text only and is never read back as a path.
   */
  internal val `lambda$1523962658` : @Composable () -> Unit = composableLambdaInstance(1523962658,  false) @Composable { 

    Text(
      text = "/",
    maxLines = 1,
    overflow = TextOverflow.Ellipsis
    )
  } as @Composable () -> Unit

  internal val `lambda$-886309874` : @Composable () -> Unit = composableLambdaInstance(-886309874,  false) @Composable { 

    Text(
      text = "Username",
    maxLines = 1,
    overflow = TextOverflow.Ellipsis
    )
  } as @Composable () -> Unit

  /**
   * Every key in this object is distinct. A new label should get its own key so that Compose does
   * not confuse it with an existing group.
   */
  internal val `lambda$-352139707` : @Composable () -> Unit = composableLambdaInstance(-352139707,  false) @Composable { 

    Text(
      text = "Password",
    maxLines = 1,
    overflow = TextOverflow.Ellipsis
    )
  } as @Composable () -> Unit
}
