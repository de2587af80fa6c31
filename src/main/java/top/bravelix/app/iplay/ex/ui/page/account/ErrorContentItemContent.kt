/*
 * Draws one cell of a lazy site grid. It takes the site at the given index and marks it selected
 * when its id equals currentSiteId. It then builds remembered click, info, edit and delete
 * callbacks bound to that site and hands them to SiteGridCard. Each callback object is reused
 * across recompositions until its handler or the site object changes.
 */
package top.bravelix.app.iplay.ex.ui.page.account

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import top.bravelix.app.iplay.ex.ui.page.account.components.SiteGridCard
import top.bravelix.app.iplay.model.SiteModel

/**
 * Serves as the grid's per-item content lambda, which receives the item scope, the cell index, the
 * composer and the caller's change bits.
 */
class ErrorContentItemContent(
    private val items: List<SiteModel>,
    private val currentSiteId: String?,
    private val onSiteClick: (SiteModel) -> Unit,
    private val onSiteInfo: (SiteModel) -> Unit,
    private val onSiteEdit: (SiteModel) -> Unit,
    private val onSiteDelete: (SiteModel) -> Unit
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        // If the caller left the scope's change bits unset, the composer is asked directly and 4
        // (changed) or 2 (unchanged) is recorded. The index is handled the same way just below.
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // From the collected bits, shouldExecute chooses between running the body and skipping to
        // the group end, which keeps the cell's previous output.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1117249557,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)"
                )
            }
            // An index outside items throws IndexOutOfBoundsException.
            val item = items[index]
            val site = item
            composer.startReplaceGroup(-1150565045)
            val selected = site.id == currentSiteId

            val clickChanged = composer.changed(onSiteClick) or composer.changedInstance(site)
            // rememberedValue reads the next slot in call order, so the click, info, edit and
            // delete reads must keep this order. A new action is built only when the handler
            // changed, a different site object arrived, or the slot is empty.
            var clickAction = composer.rememberedValue()
            if (clickChanged || clickAction == Composer.Empty) {
                clickAction = ErrorContentSiteClickAction(onSiteClick, site)
                composer.updateRememberedValue(clickAction)
            }

            val infoChanged = composer.changed(onSiteInfo) or composer.changedInstance(site)
            var infoAction = composer.rememberedValue()
            if (infoChanged || infoAction == Composer.Empty) {
                infoAction = ErrorContentSiteInfoAction(onSiteInfo, site)
                composer.updateRememberedValue(infoAction)
            }

            val editChanged = composer.changed(onSiteEdit) or composer.changedInstance(site)
            var editAction = composer.rememberedValue()
            if (editChanged || editAction == Composer.Empty) {
                editAction = ErrorContentSiteEditAction(onSiteEdit, site)
                composer.updateRememberedValue(editAction)
            }

            // The current site offers no delete action.
            val deleteAction: (() -> Unit)?
            if (site.id == currentSiteId) {
                // Each branch has its own replace group, so the remembered delete action lives
                // only in the non-current branch and is dropped once this site becomes current.
                composer.startReplaceGroup(-1150192892)
                composer.endReplaceGroup()
                deleteAction = null
            } else {
                composer.startReplaceGroup(-1150182289)
                val deleteChanged = composer.changed(onSiteDelete) or composer.changedInstance(site)
                var remembered = composer.rememberedValue()
                if (deleteChanged || remembered == Composer.Empty) {
                    remembered = ErrorContentSiteDeleteAction(onSiteDelete, site)
                    composer.updateRememberedValue(remembered)
                }
                // Remembered values come back untyped, hence the casts here and in the
                // SiteGridCard call.
                deleteAction = remembered as () -> Unit
                composer.endReplaceGroup()
            }

            SiteGridCard(
                site,
                false,
                selected,
                clickAction as () -> Unit,
                infoAction as () -> Unit,
                editAction as () -> Unit,
                deleteAction,
                null,
                composer,
                48,
                128
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
