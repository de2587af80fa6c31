/*
 * Zero-argument callback that passes the site captured at construction to onSiteInfo. invoke
 * delegates to invokeSite.
 */
package top.bravelix.app.iplay.ex.ui.page.account

import top.bravelix.app.iplay.model.SiteModel

internal class ErrorContentSiteInfoAction(
    private val onSiteInfo: (SiteModel) -> Unit,
    private val site: SiteModel
) : () -> Unit {
    override fun invoke() {
        invokeSite()
    }

    fun invokeSite() {
        onSiteInfo(site)
    }
}
