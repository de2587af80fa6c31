/*
 * Gathers the fixed pieces of the site login sheet and the page source dialog: a drag handle, text
 * field labels and placeholders, and button contents. Most text comes from string resources, while
 * the file picker and Add labels are fixed English strings. RowScope lambdas fit button content
 * slots, and plain lambdas fit label or placeholder slots.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.R

/**
 * Empty, so the handle Surface below shows only its shape and colour.
 */
internal val siteLoginHandleContent: @Composable () -> Unit = @Composable {
}

internal val siteLoginDragHandle: @Composable () -> Unit = @Composable {
    // Same 32 by 4 dp pill with 2 dp corners and 40 percent onSurfaceVariant as the other sheets'
    // handles, but it is a separate copy, so a change here affects only this sheet.
    Surface(
        modifier =
            Modifier
                .padding(vertical = 8.dp)
                .size(width = 32.dp, height = 4.dp),
        shape = RoundedCornerShape(2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
        content = siteLoginHandleContent,
    )
}

internal val siteLoginCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.site_login_cancel))
}

internal val siteLoginRemarkLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.site_login_remark_optional))
}

internal val siteLoginServerUrlLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.site_login_server_url))
}

internal val siteLoginServerUrlPlaceholder: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.site_login_server_url_placeholder))
}

internal val siteLoginUsernameLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.site_login_username))
}

internal val siteLoginPasswordLabel: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.site_login_password))
}

/**
 * Fixed English text rather than a string resource, so it is not translated.
 */
internal val selectedFileLabel: @Composable () -> Unit = @Composable {
    Text("Selected file")
}

internal val chooseFilePlaceholder: @Composable () -> Unit = @Composable {
    Text("Choose a JS or JSON file")
}

/**
 * The icon, the 8 dp gap and the label appear in that order in the button's row.
 */
internal val chooseFileButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(Icons.Default.FileOpen, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Choose PageSource File")
}

/**
 * Reuses the site login cancel string, so both dialogs' Cancel buttons share one translation.
 */
internal val pageSourceCancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(R.string.site_login_cancel))
}

internal val pageSourceAddButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text("Add")
}
