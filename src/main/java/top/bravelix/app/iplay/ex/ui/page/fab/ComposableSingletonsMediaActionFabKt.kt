/*
 * Defines the icon content for a toggle floating action button. It reads the scope's
 * checkedProgress to show a play icon until the button is over half expanded and a close icon
 * after that. The same progress drives the icon's animated size.
 */
package top.bravelix.app.iplay.ex.ui.page.fab

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.ToggleFloatingActionButtonDefaults
import androidx.compose.material3.ToggleFloatingActionButtonScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp

/**
 * derivedStateOf changes the icon only when progress crosses 0.5, so going from 0.2 to 0.4 keeps
 * PlayArrow and does not build a new painter.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
internal val mediaActionFabIcon: @Composable ToggleFloatingActionButtonScope.() -> Unit = {
    // 展开进度过半时切换为关闭图标
    val icon by remember { derivedStateOf { if (checkedProgress > 0.5f) Icons.Filled.Close else Icons.Filled.PlayArrow } }
    val iconPainter = rememberVectorPainter(icon)
    Icon(
        painter = iconPainter,
        contentDescription = null,
        modifier = with(ToggleFloatingActionButtonDefaults) {
            // Progress is passed as a lambda so it is read while animating. The icon is sized
            // between 40.dp and 24.dp as it changes.
            Modifier.animateIcon(
                { checkedProgress },
                size = ToggleFloatingActionButtonDefaults.iconSize(40.dp, 24.dp)
            )
        }
    )
}
