/*
 * CompactTopAppBar passes every argument unchanged to CustomTopAppBar, with a centred title and
 * the default Material top-bar colours unless told otherwise. compactHeight fixes a modifier
 * chain's height at 32 dp.
 */
package top.bravelix.app.iplay.ex.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CompactTopAppBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(),
    centered: Boolean = true
) {
    CustomTopAppBar(
        title = title,
        modifier = modifier,
        navigationIcon = navigationIcon,
        actions = actions,
        colors = colors,
        centered = centered
    )
}

/**
 * The 32 dp height is appended after any modifiers already in the chain, so a height set earlier
 * in the chain takes precedence over it.
 */
fun Modifier.compactHeight(): Modifier {
    return this.height(32.dp)
}
