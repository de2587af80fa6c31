/*
 * Provides a reusable composable lambda that draws a filled right-chevron icon for the album
 * collection section.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.microsoft.fluent.mobile.icons.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Decorative only: the null description hides it from screen readers, and it is tinted primary at
 * a fixed 24 dp.
 */
internal val albumCollectionChevronIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = getVector(id = R.drawable.ic_fluent_chevron_right_24_filled),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}
