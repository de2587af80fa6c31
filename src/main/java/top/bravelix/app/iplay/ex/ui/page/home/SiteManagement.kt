/*
 * Provides the home page's site sheets and buttons. SiteSelectionSheet lists the saved sites in a
 * lazy column with one key per site and renders each index through SiteSelectionItemContent, which
 * is built from the list and the select, dismiss and delete callbacks; an add-site button follows
 * the list. SwipeToDeleteSiteItem is a row that turns an end-to-start swipe into a confirmation
 * dialog and calls onDelete only from that dialog. SiteSetupButtons offers the first-site choices,
 * and LineManagementSheet lays out fixed text under the same drag handle.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.model.SiteModel

/**
 * The 32x4 dp handle shared by the site and line sheets.
 */
@Composable
private fun SheetDragHandle() {
    // The surface is the visible pill and has no content. A 2 dp corner is half its 4 dp height,
    // so the ends are fully round.
    Surface(
        modifier = Modifier
            .padding(vertical = 8.dp)
            .size(width = 32.dp, height = 4.dp),
        shape = RoundedCornerShape(2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
    ) {}
}

/**
 * The globe button's sheet: the saved sites (tap to switch, swipe to delete) and an add-site button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SiteSelectionSheet(
    sites: List<SiteModel>,
    currentSite: SiteModel?,
    onSiteSelect: (SiteModel) -> Unit,
    onAddSite: () -> Unit,
    onDeleteSite: (SiteModel) -> Unit,
    onDismiss: () -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        dragHandle = { SheetDragHandle() }
    ) {
        // Built once from the same sites list that the keys below are computed from, then called
        // for each index with the item scope.
        val itemContent = SiteSelectionItemContent(sites, currentSite, onSiteSelect, onDismiss, onDeleteSite)
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // Same identity as the selection check: user name and site id.
            items(
                count = sites.size,
                key = SiteSelectionItemKey({ "${it.user?.siteId}/${it.user?.username}" }, sites),
                contentType = SiteSelectionItemType(SiteSelectionItemDefaultType, sites)
            ) { index ->
                itemContent(this, index)
            }
            // The add button is a separate item after the sites, so it scrolls with them and still
            // appears when sites is empty.
            item {
                Button(
                    onClick = onAddSite,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                ) {
                    Text(getLocalized(R.string.site_login_add_site))
                }
            }
        }
    }
}

/**
 * One site row. Swiping it away asks for confirmation before onDelete; tapping selects it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SwipeToDeleteSiteItem(
    site: SiteModel,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onDelete: () -> Unit
) {
    // Held with plain remember, so the dialog flag is lost if the row leaves composition, for
    // example when it is scrolled out of the lazy list.
    var confirmVisible by remember { mutableStateOf(false) }
    val dismissState = rememberSwipeToDismissBoxState()

    // The row snaps back; only the dialog's Delete removes the site.
    LaunchedEffect(dismissState.currentValue) {
        // Once the reset brings currentValue back to Settled, the effect reruns, keyed on that
        // value, and does nothing, so one swipe opens one dialog.
        if (dismissState.currentValue != SwipeToDismissBoxValue.Settled) {
            confirmVisible = true
            resetSwipeState(dismissState)
        }
    }

    SwipeToDismissBox(
        state = dismissState,
        enableDismissFromStartToEnd = false,
        backgroundContent = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.errorContainer)
                    .padding(horizontal = 24.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                Icon(Icons.Default.Delete, null, tint = MaterialTheme.colorScheme.onErrorContainer)
            }
        }
    ) {
        ListItem(
            modifier = Modifier.clickable(onClick = onSelect),
            headlineContent = { Text(site.remark ?: site.endpoint?.baseUrl ?: "") },
            supportingContent = { Text(listOfNotNull(site.user?.username, site.endpoint?.baseUrl).joinToString(" · ")) },
            trailingContent = {
                if (isSelected) Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.primary)
            }
        )
    }

    // Cancel, tapping outside and Delete all hide the dialog. Only Delete calls onDelete, and it
    // does so after hiding the dialog.
    if (confirmVisible) {
        AlertDialog(
            onDismissRequest = { confirmVisible = false },
            title = { Text("Delete Site") },
            text = { Text(site.remark ?: site.endpoint?.baseUrl ?: "") },
            confirmButton = {
                TextButton(onClick = {
                    confirmVisible = false
                    onDelete()
                }) { Text("Delete", color = Color.Red) }
            },
            dismissButton = {
                TextButton(onClick = { confirmVisible = false }) { Text("Cancel") }
            }
        )
    }
}

/**
 * The two ways to a first site: log in to one, or restore the sites from a WebDAV backup.
 */
@Composable
fun SiteSetupButtons(
    onAddSiteClick: () -> Unit,
    onCloudSyncClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier goes on the Row, so the caller decides where the pair of buttons sits;
    // 12 dp separates them.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Button(onClick = onAddSiteClick) {
            Text(getLocalized(R.string.site_login_add_site))
        }
        OutlinedButton(onClick = onCloudSyncClick) {
            Text(getLocalized(R.string.sync_webdav))
        }
    }
}

/**
 * Server line sheet, with the content the first commit gives it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LineManagementSheet(onDismiss: () -> Unit) {
    // Only onDismiss comes from outside. The line name, delay and status shown below are constant
    // text and are not read from any site.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        dragHandle = { SheetDragHandle() }
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) {
            Text(
                "Server Line Management",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 16.dp),
            )
            Card(
                modifier = Modifier.fillMaxWidth(),
                elevation = CardDefaults.cardElevation(1.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        getVector(com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_network_check_24_filled),
                        null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(Modifier.width(12.dp))
                    // Weight 1 makes the text column fill the space between the icon and the
                    // status chip.
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Primary Line", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Medium)
                        Text(
                            "Delay: 45ms",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                        )
                    }
                    // A 20% alpha green background behind full green text forms the status chip,
                    // and the 12 dp corners round its short sides.
                    Surface(shape = RoundedCornerShape(12.dp), color = Color.Green.copy(alpha = 0.2f)) {
                        Text(
                            text = "Active",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.Green,
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            Text(
                "Line management functionality will be implemented based on existing SiteLineManageView logic.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            )
            Spacer(Modifier.height(16.dp))
        }
    }
}
