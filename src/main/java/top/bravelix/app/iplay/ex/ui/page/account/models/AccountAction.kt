/*
 * Bare objects are the actions that carry no data; data classes carry what they act on, the id for
 * SwitchToSite and the whole SiteModel for delete, edit and update, so equal actions compare
 * equal.
 */
package top.bravelix.app.iplay.ex.ui.page.account.models

import top.bravelix.app.iplay.model.SiteModel

/**
 * User actions on the account page, handled by AccountViewModel.handleAction.
 */
sealed class AccountAction {
    object LoadSites : AccountAction()
    object RefreshSites : AccountAction()
    data class SwitchToSite(val siteId: String) : AccountAction()
    data class DeleteSite(val site: SiteModel) : AccountAction()
    data class EditSite(val site: SiteModel) : AccountAction()
    data class UpdateSite(val site: SiteModel) : AccountAction()
    object ShowAddSiteForm : AccountAction()
    object HideAddSiteForm : AccountAction()
    object ClearError : AccountAction()
    object Retry : AccountAction()
}
