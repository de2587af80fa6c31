/*
 * A stateless column of two centered texts and one button, with every string taken from resources;
 * the caller decides when it appears and what onAdd does.
 */
package top.bravelix.app.iplay.ex.ui.page.account.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.R

/**
 * Shown when no site is saved: a short message and a button that opens the add-site form.
 */
@Composable
fun EmptyStateView(
    onAdd: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first and the 32dp padding is added on top of it; the vertical
    // centering only shows when the caller gives the column more height than its content needs.
    Column(
        modifier = modifier.padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Center alignment matters once a translated string wraps onto several lines.
        Text(
            text = stringResource(R.string.account_no_sites_configured),
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center
        )
        // 8dp between the title and the hint, then 24dp before the button, so the message stands
        // apart from the action.
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.account_add_first_site),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(24.dp))
        // A tap anywhere on the button, icon included, calls onAdd.
        Button(onClick = onAdd) {
            // The label names the action, so the icon needs no description.
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            // Gap between the 18dp icon and the label.
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = stringResource(R.string.account_add_site_button))
        }
    }
}
