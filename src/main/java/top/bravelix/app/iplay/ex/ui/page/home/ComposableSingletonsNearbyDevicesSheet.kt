/*
 * Holds composable lambdas for the nearby devices sheet: a drag handle and two icons. The handle
 * is a Surface whose content is the empty lambda above it, so only its coloured rounded shape
 * shows.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Draws nothing; it gives the handle Surface a content lambda.
 */
internal val nearbySheetHandleContent: @Composable () -> Unit = @Composable {
}

internal val nearbySheetDragHandle: @Composable () -> Unit = @Composable {
    // A 32 by 4 dp bar with 2 dp corners, half its height, so the ends are fully round; 8 dp
    // vertical padding makes it take 20 dp in all.
    Surface(
        modifier =
            Modifier
                .padding(vertical = 8.dp)
                .size(width = 32.dp, height = 4.dp),
        shape = RoundedCornerShape(2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
        content = nearbySheetHandleContent,
    )
}

/**
 * Unlike the network icon below, this one has a localized description, so screen readers announce
 * it.
 */
internal val nearbyRefreshIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = getVector(com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_arrow_clockwise_24_filled),
        contentDescription = stringResource(R.string.refresh),
    )
}

internal val nearbyNetworkCheckIcon: @Composable () -> Unit = @Composable {
    Icon(getVector(com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_network_check_24_filled), null)
}
