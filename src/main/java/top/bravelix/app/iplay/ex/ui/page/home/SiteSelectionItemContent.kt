/*
 * Renders one row of a site list by index: it looks up the site, works out whether it is the
 * current one, and passes a swipe-to-delete row callbacks for picking and deleting it.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import top.bravelix.app.iplay.model.SiteModel

internal class SiteSelectionItemContent(
    private val items: List<SiteModel>,
    private val currentSite: SiteModel?,
    private val onSiteSelected: (SiteModel) -> Unit,
    private val onDismiss: () -> Unit,
    private val onSiteDelete: (SiteModel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val model = items[index]
        // Selected only when a current site exists and both its username and site id match
        val isSelected = currentSite != null &&
            currentSite.user?.username == model.user?.username && currentSite.user?.siteId == model.user?.siteId
        // Remembered so the lambda stays the same across recompositions until the callback, site
        // or dismiss handler changes; picking selects the site before dismissing.
        val onSelect = remember(onSiteSelected, model, onDismiss) {
            {
                onSiteSelected(model)
                onDismiss()
            }
        }
        val onDelete = remember(onSiteDelete, model) {
            {
                onSiteDelete(model)
            }
        }
        SwipeToDeleteSiteItem(model, isSelected, onSelect, onDelete)
    }
}
