/*
 * Keeps slot lambdas for the music player screen as single shared object properties: a back-arrow
 * icon, an empty row slot and a retry label.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.microsoft.fluent.mobile.icons.R.drawable

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

object ComposableSingletonsMusicPlayerScreen {

    /**
     * The description comes from resources, so screen readers announce the localized back label.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = drawable.ic_fluent_arrow_left_24_filled.getVector(),
            contentDescription = stringResource(id = R.string.back),
        )
    }

    /**
     * Fills a required RowScope slot with no content.
     */
    val topAppBarEmptyContent: @Composable RowScope.() -> Unit = {}

    /**
     * The label is a fixed literal rather than a string resource.
     */
    val retryText: @Composable RowScope.() -> Unit = {
        Text(text = "Retry")
    }
}
