/*
 * Keeps two ready-made composable lambdas for the home screen, one that draws nothing and one that
 * draws a mention icon.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.microsoft.fluent.mobile.icons.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

internal val homeEmptyContent: @Composable () -> Unit = @Composable {
    // 空内容
}

/**
 * No size is given, so Icon's default sizing applies, and the onSurface tint keeps it legible.
 */
internal val homeMentionIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = getVector(id = R.drawable.ic_fluent_mention_24_filled),
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurface,
    )
}
