/*
 * Holds the contents of two buttons as composable lambdas stored in an object, so the same lambda
 * instance is passed each time instead of a new one being built per call. The play content shows
 * an icon, a spacer and a localized label, and the settings content shows only an icon.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.bravelix.app.iplay.R

internal object MediaInfoSectionSingletons {
    /**
     * The RowScope receiver lets this fill a Row-based slot such as a button's content, and the
     * null contentDescription leaves the text as the only label.
     */
    val playButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(stringResource(R.string.play))
    }
    /**
     * Only an icon, at the same 20 dp size as the play icon, with no spacer or text.
     */
    val settingsButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
    }
}
