/*
 * Builds the fixed pieces of site management: a sheet drag handle, delete dialog parts, a second
 * handle with the body of a server line sheet, and the add-site and WebDAV sync button contents.
 * The line sheet body puts sampleLineCardContent in a Card, which wraps activeBadgeContent in a
 * green-tinted Surface, so badge changes show there. Labels mix fixed English text with
 * getLocalized lookups.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * Empty; the Surface using it draws only its rounded, tinted shape.
 */
internal val siteManagementHandleContent: @Composable () -> Unit = @Composable {
}

internal val siteManagementDragHandle: @Composable () -> Unit = @Composable {
    // With a 2 dp corner radius, half of the 4 dp height, the ends are semicircles, and the 8 dp
    // vertical padding brings the total height to 20 dp.
    Surface(
        modifier =
            Modifier
                .padding(vertical = 8.dp)
                .size(width = 32.dp, height = 4.dp),
        shape = RoundedCornerShape(2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
        content = siteManagementHandleContent,
    )
}

/**
 * The red colour marks the action as destructive.
 */
internal val deleteButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text("Delete", color = Color.Red)
}

internal val cancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancel")
}

internal val deleteSiteTitle: @Composable () -> Unit = @Composable {
    Text("Delete Site")
}

internal val lineSheetHandleContent: @Composable () -> Unit = @Composable {
}

/**
 * Same shape as siteManagementDragHandle but with its own empty content lambda; the two are
 * separate copies.
 */
internal val lineSheetDragHandle: @Composable () -> Unit = @Composable {
    Surface(
        modifier =
            Modifier
                .padding(vertical = 8.dp)
                .size(width = 32.dp, height = 4.dp),
        shape = RoundedCornerShape(2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
        content = lineSheetHandleContent,
    )
}

/**
 * Sits on a Surface of the same green at 20 percent alpha, so the text stands out on a pale pill;
 * the padding sets the pill's size around the text.
 */
internal val activeBadgeContent: @Composable () -> Unit = @Composable {
    Text(
        text = "Active",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        style = MaterialTheme.typography.bodySmall,
        color = Color.Green,
    )
}

/**
 * The ColumnScope receiver lets this serve as Card content; the Row spans the card with 16 dp
 * padding and centres its children vertically.
 */
internal val sampleLineCardContent: @Composable ColumnScope.() -> Unit = @Composable {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            getVector(com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_network_check_24_filled),
            null,
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text column all width left after the icon, gap and badge, pushing
        // the badge to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Primary Line",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Medium,
            )
            // 70 percent onSurface alpha marks this line as secondary to the title.
            Text(
                "Delay: 45ms",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            )
        }
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = Color.Green.copy(alpha = 0.2f),
            content = activeBadgeContent,
        )
    }
}

internal val lineManagementSheetContent: @Composable ColumnScope.() -> Unit = @Composable {
    // The 16 dp outer padding, the title's 16 dp bottom padding and the 16 dp spacers keep even
    // gaps between title, card, text and sheet bottom.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
    ) {
        Text(
            "Server Line Management",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 16.dp),
        )

        // 示例线路卡片
        Card(
            modifier = Modifier.fillMaxWidth(),
            elevation = CardDefaults.cardElevation(1.dp),
            content = sampleLineCardContent,
        )

        Spacer(Modifier.height(16.dp))

        Text(
            "Line management functionality will be implemented based on existing SiteLineManageView logic.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        )

        Spacer(Modifier.height(16.dp))
    }
}

internal val addSiteButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(getLocalized(R.string.site_login_add_site))
}

internal val syncWebDavButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(getLocalized(R.string.sync_webdav))
}
