/*
 * Wraps Material 3's two top app bars behind one signature, choosing the centered or the
 * start-aligned bar on each composition from centered. Both branches get the same title, modifier,
 * colours, start slot and end actions, so only where the title sits differs.
 */
package top.bravelix.app.iplay.ex.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The app's top bar: navigation icon, then [leadingActions], the title (centered unless [centered] is
 * false) and [actions] at the end.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomTopAppBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    leadingActions: @Composable RowScope.() -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(),
    centered: Boolean = true,
) {
    // Material's bars offer one navigation slot, so the navigation icon and the leading actions
    // share a single vertically centered row passed as that slot; leadingActions runs in this
    // Row's RowScope.
    val start: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            navigationIcon()
            leadingActions()
        }
    }
    if (centered) {
        CenterAlignedTopAppBar(
            title = title,
            modifier = modifier,
            navigationIcon = start,
            actions = actions,
            colors = colors,
        )
    } else {
        TopAppBar(
            title = title,
            modifier = modifier,
            navigationIcon = start,
            actions = actions,
            colors = colors,
        )
    }
}
