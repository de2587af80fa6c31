package top.bravelix.app.iplay.ex.ui.page.account.models

import top.bravelix.app.iplay.model.SiteModel

/**
 * What the account page body shows: exactly one of these at a time.
 */
sealed class AccountUiState {
    object Loading : AccountUiState()
    object Empty : AccountUiState()
    data class Success(
        val sites: List<SiteModel>,
        val currentSiteId: String?,
        val isRefreshing: Boolean = false
    ) : AccountUiState()
    // Keeps the list that was shown, so clearing the error can return to it.
    data class Error(val message: String, val sites: List<SiteModel>) : AccountUiState()
}
