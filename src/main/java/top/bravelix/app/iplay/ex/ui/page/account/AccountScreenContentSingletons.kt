/*
 * Holds the account screen's fixed composable slots as lambdas stored once in an object, so each
 * slot is a single instance that callers can reuse across recompositions. Each slot reads its text
 * from string resources at composition time, so the text follows the current locale.
 */
package top.bravelix.app.iplay.ex.ui.page.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

/** Composable slots used by the account screen content and its dialogs. */
internal object AccountScreenContentSingletons {
    /**
     * Shows a single-line, bold, centered title; a long translation is cut with an ellipsis
     * instead of wrapping.
     */
    val AccountManagementTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.account_management),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * The icon comes from the Fluent icon library's drawables through getVector, and its content
     * description names the add action for accessibility services.
     */
    val AddSiteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = getVector(com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_add_24_filled),
            contentDescription = stringResource(R.string.account_add_site_content_description),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * The RowScope receiver lets this fit slot parameters that expect row content, such as button
     * bodies; the next three label slots use the same receiver.
     */
    val RetryText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.account_retry))
    }

    val DismissText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.account_dismiss))
    }

    val DeleteText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.account_delete_button))
    }

    val CancelText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    /**
     * Unlike the button labels above, this has no RowScope receiver, so it fits a plain composable
     * slot.
     */
    val ConfirmDeleteText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.account_confirm_delete))
    }
}
