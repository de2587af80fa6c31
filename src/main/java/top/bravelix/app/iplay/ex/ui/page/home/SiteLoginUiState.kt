/*
 * Models a login attempt's progress: idle, loading, succeeded with the resulting site, or failed
 * with a message.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.model.SiteModel

sealed class SiteLoginUiState {
    object Initial : SiteLoginUiState()
    object Loading : SiteLoginUiState()
    data class Success(val site: SiteModel) : SiteLoginUiState()
    data class Error(val message: String) : SiteLoginUiState()
}
