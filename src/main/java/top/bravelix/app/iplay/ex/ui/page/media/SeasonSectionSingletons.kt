/*
 * Shares a retry label and a season heading as reusable composable lambdas for the season section.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getLocalized

internal object SeasonSectionSingletons {
    val retryButtonLambda: @Composable RowScope.() -> Unit = { Text("Retry") }
    /**
     * The heading text comes from getLocalized with a string resource, while the retry label is a
     * literal.
     */
    val seasonTitleLambda: @Composable () -> Unit = {
        Text(getLocalized(R.string.season_title))
    }
}
