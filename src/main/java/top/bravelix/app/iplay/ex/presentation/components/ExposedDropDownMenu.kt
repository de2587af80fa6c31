/*
 * Defines a private composable holding an ExposedDropdownMenuBox fixed at expanded = true, with an
 * empty content block.
 */
package top.bravelix.app.iplay.ex.presentation.components

import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.runtime.Composable

@Composable
private fun ExposedDropDownMenu() {
    ExposedDropdownMenuBox(
        expanded = true,
        onExpandedChange = { }
    ) {

    }
}
