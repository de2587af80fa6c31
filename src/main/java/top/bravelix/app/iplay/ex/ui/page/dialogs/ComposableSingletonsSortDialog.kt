/*
 * Keeps constant composable slot content for sort chips, an empty slot and a check icon, with each
 * lambda built once at top level.
 */
package top.bravelix.app.iplay.ex.ui.page.dialogs

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Renders nothing, for a slot that must be filled but should show no content.
 */
internal val sortEmptyLambda: @Composable () -> Unit = {
}
/**
 * Sized with FilterChipDefaults.IconSize so it matches the chip's standard icon.
 */
internal val sortSelectedIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = "Selected",
        modifier = Modifier.size(FilterChipDefaults.IconSize)
    )
}
