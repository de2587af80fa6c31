/*
 * Shows a read-only dialog that describes one configured site from a SiteInfoUiState.
 * SiteInfoDialog first works out the fallback texts, the title and the backup-line text. It then
 * lays out label/value pairs through InfoRow, plus a section heading through InfoSectionTitle,
 * inside a column whose height is capped. Backup lines are numbered and formatted by
 * SiteLineModel.toDisplayText, which drops lines that have no endpoint or no base URL. The media
 * section shows either the full counts or a short unavailable note, depending on
 * mediaSummary.isAvailable. The loading row and the error text are then shown below it, each on
 * its own condition.
 */
package top.bravelix.app.iplay.ex.ui.page.account.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.page.account.models.SiteInfoUiState
import top.bravelix.app.iplay.model.SiteLineModel

/**
 * The dialog keeps no visibility state of its own. Both a dismiss request and the Close button
 * call onDismiss, so the caller must stop composing it to hide it.
 */
@Composable
fun SiteInfoDialog(
    state: SiteInfoUiState,
    onDismiss: () -> Unit
) {
    val site = state.site
    // Two different fallbacks are used. The unknown text marks fields missing from the saved site,
    // while notLoaded marks remote values that are still null.
    val unknown = stringResource(id = R.string.account_site_info_unknown)
    val notLoaded = stringResource(id = R.string.account_site_info_not_loaded)
    // The title prefers a remark that is not blank, then the main endpoint's base URL. A remark of
    // only spaces therefore falls through to the URL.
    val siteTitle = site.remark?.takeIf(String::isNotBlank)
        ?: site.endpoint?.baseUrl
        ?: unknown
    // Numbering comes from each line's position in the full list, taken before nulls are dropped.
    // If the second of three lines is skipped, the text shows entries 1 and 3.
    val backupLines = site.endpoints.orEmpty().mapIndexedNotNull { index, line ->
        line.toDisplayText(index + 1)
    }
    // When endpoints is null or empty, or every line was skipped, this shows the unknown text
    // instead of an empty value.
    val backupLinesText = backupLines.takeIf { it.isNotEmpty() }?.joinToString("\n") ?: unknown

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(id = R.string.btn_close))
            }
        },
        title = { Text(text = stringResource(id = R.string.account_site_info_title)) },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                InfoRow(
                    label = stringResource(id = R.string.account_site_name),
                    value = siteTitle
                )
                InfoRow(
                    label = stringResource(id = R.string.account_server_type),
                    value = site.serverType?.name ?: unknown
                )
                InfoRow(
                    label = stringResource(id = R.string.account_site_info_status),
                    value = if (state.isCurrentSite) {
                        stringResource(id = R.string.account_site_info_status_current)
                    } else {
                        stringResource(id = R.string.account_site_info_status_configured)
                    }
                )
                InfoRow(
                    label = stringResource(id = R.string.account_site_info_server_name),
                    value = state.serverName ?: notLoaded
                )
                InfoRow(
                    label = stringResource(id = R.string.account_site_info_server_version),
                    value = state.serverVersion ?: notLoaded
                )
                // The server id prefers the remote serverId, then the saved site id. Unlike server
                // name and version, it falls back to the unknown text rather than notLoaded.
                InfoRow(
                    label = stringResource(id = R.string.account_site_info_server_id),
                    value = state.serverId ?: site.id ?: unknown
                )
                InfoRow(
                    label = stringResource(id = R.string.account_site_info_main_line),
                    value = site.endpoint?.baseUrl ?: unknown
                )
                InfoRow(
                    label = stringResource(id = R.string.account_site_info_backup_lines),
                    value = backupLinesText
                )
                InfoRow(
                    label = stringResource(id = R.string.account_site_info_username),
                    value = site.user?.username ?: unknown
                )
                // When the summary is available, six local counts follow the remote count.
                // Otherwise a note replaces them. The heading and the remote count appear in both
                // branches.
                if (state.mediaSummary.isAvailable) {
                    InfoSectionTitle(
                        text = stringResource(id = R.string.account_site_info_media_summary)
                    )
                    InfoRow(
                        label = stringResource(id = R.string.account_site_info_remote_media_count),
                        value = state.remoteMediaCount?.toString() ?: notLoaded
                    )
                    InfoRow(
                        label = stringResource(id = R.string.account_site_info_library_count),
                        value = state.mediaSummary.libraryCount.toString()
                    )
                    InfoRow(
                        label = stringResource(id = R.string.account_site_info_cached_media_count),
                        value = state.mediaSummary.cachedMediaCount.toString()
                    )
                    InfoRow(
                        label = stringResource(id = R.string.account_site_info_resume_count),
                        value = state.mediaSummary.resumeCount.toString()
                    )
                    InfoRow(
                        label = stringResource(id = R.string.account_site_info_cached_album_count),
                        value = state.mediaSummary.cachedAlbumCount.toString()
                    )
                    InfoRow(
                        label = stringResource(id = R.string.account_site_info_cached_season_count),
                        value = state.mediaSummary.cachedSeasonCount.toString()
                    )
                    InfoRow(
                        label = stringResource(id = R.string.account_site_info_cached_episode_count),
                        value = state.mediaSummary.cachedEpisodeCount.toString()
                    )
                } else {
                    InfoSectionTitle(
                        text = stringResource(id = R.string.account_site_info_media_summary)
                    )
                    InfoRow(
                        label = stringResource(id = R.string.account_site_info_remote_media_count),
                        value = state.remoteMediaCount?.toString() ?: notLoaded
                    )
                    Text(
                        text = stringResource(id = R.string.account_site_info_media_unavailable),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // The loading row and the error text are checked separately, so both show at once
                // if the state sets both.
                if (state.isLoadingRemoteInfo) {
                    Row(
                        modifier = Modifier.padding(top = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp
                        )
                        Text(
                            text = stringResource(id = R.string.account_site_info_loading_remote),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // The error message is shown exactly as the state supplies it, in the theme's
                // error color.
                state.remoteErrorMessage?.let { errorMessage ->
                    Text(
                        text = errorMessage,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    )
}

/**
 * The label is cut to one line with an ellipsis. The value has no line limit, so long URLs and the
 * multi-line backup text wrap in full.
 */
@Composable
private fun InfoRow(
    label: String,
    value: String
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * The 6.dp top padding adds to the column's 14.dp spacing, which sets the heading a little further
 * apart from the row above it.
 */
@Composable
private fun InfoSectionTitle(
    text: String
) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 6.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Returns null when the line has no endpoint or the endpoint has no baseUrl, and the caller's
 * mapIndexedNotNull drops those lines. The label prefers the line's own remark, then the
 * endpoint's remark, and a blank remark counts as missing. For example, index 2 with remark "HK"
 * and baseUrl "u" gives "2. HK  u", with two spaces before the URL. Without any label it gives "2.
 * u".
 */
private fun SiteLineModel.toDisplayText(index: Int): String? {
    val displayEndpoint = endpoint ?: return null
    val target = displayEndpoint.baseUrl ?: return null
    val siteLabel = remark?.takeIf(String::isNotBlank)
        ?: displayEndpoint.remark?.takeIf(String::isNotBlank)
    return if (siteLabel == null) {
        "$index. $target"
    } else {
        "$index. $siteLabel  $target"
    }
}
