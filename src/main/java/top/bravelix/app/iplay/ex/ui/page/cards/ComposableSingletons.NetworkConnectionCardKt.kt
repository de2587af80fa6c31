/*
 * Holds fixed composable bodies for the network connection card: an edit icon, a delete icon, a
 * dimmed spinner with a "Connecting" label, and icon-plus-label row contents for Browse,
 * Disconnect and Connect. Each is a val built once with the object and then reused. None of them
 * reads any state, so every call draws the same content. The caller picks which one to show.
 */
package top.bravelix.app.iplay.ex.ui.page.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, capture-free composable contents used by the network connection card.
object `ComposableSingletons$NetworkConnectionCardKt` {

    /**
     * The edit icon uses the muted onSurfaceVariant tint, which sets it apart from the red delete
     * icon.
     */
    internal val `lambda$2128004674`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Edit",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * The delete icon takes the theme's error colour to mark it as the destructive action.
     */
    internal val `lambda$_1516224405`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete",
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * Lays out its own Row with 8.dp spacing inside the caller's RowScope, so the spinner and
     * label stay centred and spaced as a pair.
     */
    internal val `lambda$703302786`: @Composable RowScope.() -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // An alpha of 0.38f on onSurface gives a disabled look, and the 16.dp size with a 2.dp
            // stroke keeps the spinner close to text height.
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                strokeWidth = 2.dp
            )
            // The label uses the same dimmed colour as the spinner, so both read as one inactive
            // state.
            Text(
                text = "Connecting",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
            )
        }
    }

    /**
     * The contentDescription is null because the Text beside the icon already names the action,
     * and the 8.dp end padding separates icon from label.
     */
    internal val `lambda$598296661`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.FolderOpen, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
        Text("Browse")
    }

    /**
     * Uses the same icon-then-label layout as Browse, with the LinkOff icon.
     */
    internal val `lambda$_1373590146`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.LinkOff, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
        Text("Disconnect")
    }

    /**
     * Uses the same layout again, with the Link icon.
     */
    internal val `lambda$1678431641`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Link, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
        Text("Connect")
    }
}
