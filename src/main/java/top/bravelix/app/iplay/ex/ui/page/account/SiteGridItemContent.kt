/*
 * Renders one lazy grid cell as a SiteGridCard for the site at a given index, with each callback
 * bound to that site. The instance holds the list, the current site id and the handlers, and each
 * call to invoke reads one entry by its index.
 */
package top.bravelix.app.iplay.ex.ui.page.account

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import top.bravelix.app.iplay.ex.ui.page.account.components.SiteGridCard
import top.bravelix.app.iplay.model.SiteModel

/** Grid cell for one site; the current site gets no delete action. */
internal class SiteGridItemContent(
    private val items: List<SiteModel>,
    private val currentSiteId: String,
    private val onSiteClick: (SiteModel) -> Unit,
    private val onSiteInfo: (SiteModel) -> Unit,
    private val onSiteEdit: (SiteModel) -> Unit,
    private val onSiteDelete: (SiteModel) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val site = items[index]
        val isCurrent = site.id == currentSiteId
        // remember keyed on the handler and the site keeps each bound lambda stable across
        // recompositions until either key changes.
        val onClick = remember(onSiteClick, site) { { onSiteClick(site) } }
        val onInfo = remember(onSiteInfo, site) { { onSiteInfo(site) } }
        val onEdit = remember(onSiteEdit, site) { { onSiteEdit(site) } }
        val onDelete = if (site.id == currentSiteId) {
            null
        } else {
            remember(onSiteDelete, site) { { onSiteDelete(site) } }
        }

        // online marks the current site, and pinned is always false here.
        SiteGridCard(
            site = site,
            pinned = false,
            online = isCurrent,
            onClick = onClick,
            onInfo = onInfo,
            onEdit = onEdit,
            onDelete = onDelete
        )
    }
}
