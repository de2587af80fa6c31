/*
 * Keeps the media screen's back-arrow icon and retry label as shared composable lambdas.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.microsoft.fluent.mobile.icons.R.drawable

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

internal object MediaScreenSingletons {
    /**
     * Gets the arrow vector from the Fluent icon set through getVector and labels it with the
     * localized back string.
     */
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = getVector(drawable.ic_fluent_arrow_left_24_filled),
            contentDescription = stringResource(R.string.back),
        )
    }
    /**
     * The retry text is a literal rather than a string resource.
     */
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }
}
