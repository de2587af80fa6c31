/*
 * Zero-argument callback that passes the site captured at construction to onSiteClick. invoke
 * delegates to invokeSite.
 */
package top.bravelix.app.iplay.ex.ui.page.account

import top.bravelix.app.iplay.model.SiteModel

internal class SiteGridContentSiteClickAction(
    private val onSiteClick: (SiteModel) -> Unit,
    private val site: SiteModel
) : () -> Unit {
    override fun invoke() {
        invokeSite()
    }

    fun invokeSite() {
        onSiteClick.invoke(site)
    }
}
