/*
 * Supplies two prebuilt icon composables for a panel: a filled left arrow loaded through getVector
 * from the Fluent drawable resources, and the Material close glyph.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.panels.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.microsoft.fluent.mobile.icons.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Both icons pass a null content description, so accessibility services treat them as decorative.
 */
object `ComposableSingletons$MultiCardPanelKt` {
    // Back arrow icon
    internal val `lambda$_992388407`: @Composable () -> Unit = {
        Icon(getVector(R.drawable.ic_fluent_arrow_left_24_filled), contentDescription = null)
    }

    // Close icon
    internal val `lambda$_1739516680`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = null)
    }
}
