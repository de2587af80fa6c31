package top.bravelix.app.iplay.ex.ui.page.account

import androidx.compose.runtime.Composable
import top.bravelix.app.iplay.ex.ui.page.account.components.SiteGridCard
import top.bravelix.app.iplay.model.SiteModel

/**
 * One site cell of the account grids. The current site is marked online and offers no delete.
 */
@Composable
internal fun SiteCard(
    site: SiteModel,
    currentSiteId: String?,
    onSwitchToSite: (SiteModel) -> Unit,
    onEditSite: (SiteModel) -> Unit,
    onVerifySite: (SiteModel) -> Unit,
    onDeleteSite: (SiteModel) -> Unit
) {
    val isCurrent = site.id == currentSiteId
    SiteGridCard(
        site = site,
        pinned = false,
        online = isCurrent,
        onClick = { onSwitchToSite(site) },
        onInfo = { onVerifySite(site) },
        onEdit = { onEditSite(site) },
        onDelete = if (isCurrent) null else ({ onDeleteSite(site) })
    )
}
