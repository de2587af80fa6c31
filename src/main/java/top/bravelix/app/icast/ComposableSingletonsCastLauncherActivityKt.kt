/*
 * Holds three composable lambdas as object properties, each created once when the object loads.
 * One draws the app icon drawable at 58dp. Two are RowScope button contents that pair an icon with
 * a "Player" or "Clear" label.
 */
package top.bravelix.app.icast

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteSweep
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsCastLauncherActivityKt {
    val appIconLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_icast_app_icon),
            contentDescription = null,
            modifier = Modifier.size(58.dp)
        )
    }

    /**
     * The RowScope receiver fits the content slot of Button or OutlinedButton. The start padding
     * sets the label 8dp from the icon.
     */
    val playerButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.PlayArrow, contentDescription = null)
        Text(
            "Player",
            modifier = Modifier.padding(start = 8.dp)
        )
    }

    val clearButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.DeleteSweep, contentDescription = null)
        Text(
            "Clear",
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}
