/*
 * Keeps the account page's list of saved sites in step with the app store and exposes it, plus
 * dialog and site-detail state, as read-only StateFlows. User input arrives through handleAction,
 * which routes to private methods that each launch a coroutine, read or change the store, and
 * publish a new AccountUiState. Failures become an Error state that carries the last known site
 * list, so clearError can restore the list without reloading. The store calls onSiteUpdate when
 * sites change elsewhere, which triggers a refresh. showSiteInfo builds a local summary at once,
 * then fills in server details fetched on the IO dispatcher.
 */
package top.bravelix.app.iplay.ex.ui.page.account

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.action.SiteUpdateAction
import top.bravelix.app.iplay.api.emby.EmbySiteInfo
import top.bravelix.app.iplay.api.iplay.iPlayPublicInfoModel
import top.bravelix.app.iplay.common.api.DataSourceApiFactory
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.ui.page.account.models.AccountAction
import top.bravelix.app.iplay.ex.ui.page.account.models.AccountUiState
import top.bravelix.app.iplay.ex.ui.page.account.models.SiteInfoUiState
import top.bravelix.app.iplay.ex.ui.page.account.models.SiteMediaSummary
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

class AccountViewModel(
    application: Application
) : AndroidViewModel(application), SiteUpdateAction {
    
    // Dependencies
    private val appStore: IAppStore = Bean.XGET(IAppStore::class.java)
    
    // UI State
    private val _uiState = MutableStateFlow<AccountUiState>(AccountUiState.Loading)
    /**
     * Stays Loading until the coroutine started by loadSites in init publishes a result.
     */
    val uiState: StateFlow<AccountUiState> = _uiState.asStateFlow()
    
    // Dialog States
    private val _showAddSiteDialog = MutableStateFlow(false)
    val showAddSiteDialog: StateFlow<Boolean> = _showAddSiteDialog.asStateFlow()
    /**
     * Set to the current time on every open, so a consumer keyed on it sees a new value each time
     * the add dialog appears; two opens in the same millisecond give the same key.
     */
    private val _addSiteDialogKey = MutableStateFlow(0L)
    val addSiteDialogKey: StateFlow<Long> = _addSiteDialogKey.asStateFlow()
    
    private val _showEditSiteDialog = MutableStateFlow(false)
    val showEditSiteDialog: StateFlow<Boolean> = _showEditSiteDialog.asStateFlow()
    
    private val _showDeleteConfirmation = MutableStateFlow(false)
    val showDeleteConfirmation: StateFlow<Boolean> = _showDeleteConfirmation.asStateFlow()
    
    // Site operations state
    private val _siteToEdit = MutableStateFlow<SiteModel?>(null)
    val siteToEdit: StateFlow<SiteModel?> = _siteToEdit.asStateFlow()
    
    private val _siteToDelete = MutableStateFlow<SiteModel?>(null)
    val siteToDelete: StateFlow<SiteModel?> = _siteToDelete.asStateFlow()

    /**
     * Null means no site-info view is shown; showSiteInfo sets it and hideSiteInfo clears it.
     */
    private val _siteInfoState = MutableStateFlow<SiteInfoUiState?>(null)
    val siteInfoState: StateFlow<SiteInfoUiState?> = _siteInfoState.asStateFlow()

    /**
     * Registration comes before loadSites, so the view model is already listening when the first
     * load runs.
     */
    init {
        // Register for site updates
        Bean.XWATCH(SiteUpdateAction::class.java, this)
        
        // Load initial sites
        loadSites()
    }
    
    /**
     * Implementation of SiteUpdateAction interface
     * Called when site data is updated externally
     */
    override fun onSiteUpdate() {
        // A refresh is skipped only when the shown Success list equals the store's list. Example:
        // Success with three sites while the store now holds four refreshes; a null store list
        // never equals a shown list, so it also refreshes.
        if (_uiState.value !is AccountUiState.Success || 
            (_uiState.value as AccountUiState.Success).sites != appStore.sites) {
            refreshSites()
        }
    }
    
    /**
     * Handle user actions
     */
    fun handleAction(action: AccountAction) {
        when (action) {
            is AccountAction.LoadSites -> loadSites()
            is AccountAction.RefreshSites -> refreshSites()
            is AccountAction.SwitchToSite -> switchToSite(action.siteId)
            is AccountAction.DeleteSite -> showDeleteConfirmation(action.site)
            is AccountAction.EditSite -> showEditSiteDialog(action.site)
            is AccountAction.UpdateSite -> updateSite(action.site)
            is AccountAction.ShowAddSiteForm -> showAddSiteDialog()
            is AccountAction.HideAddSiteForm -> hideAddSiteDialog()
            is AccountAction.ClearError -> clearError()
            is AccountAction.Retry -> retryLastOperation()
        }
    }
    
    /**
     * Load sites from storage
     */
    private fun loadSites() {
        // Loading replaces any earlier Success or Error before the store is read, so the list
        // disappears while this runs, unlike refreshSites.
        viewModelScope.launch {
            try {
                _uiState.value = AccountUiState.Loading
                
                val sites = appStore.sites ?: emptyList()
                val currentSite = appStore.site
                
                if (sites.isEmpty()) {
                    _uiState.value = AccountUiState.Empty
                } else {
                    // toList takes a snapshot, so the published state does not share the store's
                    // list object.
                    _uiState.value = AccountUiState.Success(
                        sites = sites.toList(),
                        currentSiteId = currentSite?.id
                    )
                }
            } catch (e: Exception) {
                // The resource string receives the exception message, or a fixed fallback when the
                // message is null.
                val errorMessage = getApplication<Application>().getString(
                    R.string.account_error_load_sites,
                    e.message ?: "Unknown error"
                )
                _uiState.value = AccountUiState.Error(
                    message = errorMessage,
                    sites = emptyList()
                )
            }
        }
    }
    
    /**
     * Refresh sites list
     */
    private fun refreshSites() {
        viewModelScope.launch {
            try {
                val currentState = _uiState.value
                // Only a Success state gets the refreshing flag, which keeps the list visible;
                // from Empty, Error or Loading the state jumps straight to the result.
                if (currentState is AccountUiState.Success) {
                    _uiState.value = currentState.copy(isRefreshing = true)
                }
                
                val sites = appStore.sites ?: emptyList()
                val currentSite = appStore.site
                
                if (sites.isEmpty()) {
                    _uiState.value = AccountUiState.Empty
                } else {
                    _uiState.value = AccountUiState.Success(
                        sites = sites.toList(),
                        currentSiteId = currentSite?.id,
                        isRefreshing = false
                    )
                }
            } catch (e: Exception) {
                // Sites are kept only from a Success state, so an Error reached from Empty or
                // Loading carries an empty list.
                val currentSites = when (val state = _uiState.value) {
                    is AccountUiState.Success -> state.sites
                    else -> emptyList()
                }
                val errorMessage = getApplication<Application>().getString(
                    R.string.account_error_refresh_sites,
                    e.message ?: "Unknown error"
                )
                _uiState.value = AccountUiState.Error(
                    message = errorMessage,
                    sites = currentSites
                )
            }
        }
    }
    
    /**
     * Switch to a different site
     */
    private fun switchToSite(siteId: String) {
        viewModelScope.launch {
            try {
                val currentState = _uiState.value
                if (currentState is AccountUiState.Success) {
                    // Switching does nothing unless the state is Success, the id is in the shown
                    // list and it is not already the current site.
                    val targetSite = currentState.sites.find { it.id == siteId }
                    if (targetSite != null && targetSite.id != currentState.currentSiteId) {
                        appStore.switchSite(targetSite)
                        // copy keeps the list and the refreshing flag and changes only the current
                        // id.
                        _uiState.value = currentState.copy(currentSiteId = siteId)
                    }
                }
            } catch (e: Exception) {
                val currentSites = when (val state = _uiState.value) {
                    is AccountUiState.Success -> state.sites
                    else -> emptyList()
                }
                val errorMessage = getApplication<Application>().getString(
                    R.string.account_error_switch_site,
                    e.message ?: "Unknown error"
                )
                _uiState.value = AccountUiState.Error(
                    message = errorMessage,
                    sites = currentSites
                )
            }
        }
    }
    
    /**
     * Show add site dialog
     */
    private fun showAddSiteDialog() {
        _addSiteDialogKey.value = System.currentTimeMillis()
        _showAddSiteDialog.value = true
    }
    
    /**
     * Hide add site dialog
     */
    private fun hideAddSiteDialog() {
        _showAddSiteDialog.value = false
    }
    
    /**
     * Show edit site dialog
     */
    private fun showEditSiteDialog(site: SiteModel) {
        // The site is stored before the flag is raised, so the dialog can read siteToEdit when it
        // appears.
        _siteToEdit.value = site
        _showEditSiteDialog.value = true
    }
    
    /**
     * Hide edit site dialog
     */
    fun hideEditSiteDialog() {
        _showEditSiteDialog.value = false
        _siteToEdit.value = null
    }
    
    /**
     * Update site information
     */
    private fun updateSite(updatedSite: SiteModel) {
        viewModelScope.launch {
            try {
                // Find and replace the site in the sites list
                val currentSite = _siteToEdit.value
                // The replacement depends on siteToEdit, so this must run while the edit dialog is
                // open; with no site set, only the dialog closes and the list refreshes.
                if (currentSite != null) {
                    // Remove old site and add updated one
                    appStore.removeSite(currentSite)
                    appStore.addNewSite(updatedSite)
                    appStore.save()
                }
                
                // Clears siteToEdit after it has been used above.
                hideEditSiteDialog()
                // Starts its own coroutine that rebuilds the list from the store.
                refreshSites()
            } catch (e: Exception) {
                val currentSites = when (val state = _uiState.value) {
                    is AccountUiState.Success -> state.sites
                    else -> emptyList()
                }
                val errorMessage = getApplication<Application>().getString(
                    R.string.account_error_update_site,
                    e.message ?: "Unknown error"
                )
                _uiState.value = AccountUiState.Error(
                    message = errorMessage,
                    sites = currentSites
                )
            }
        }
    }
    
    /**
     * Show delete confirmation dialog
     */
    private fun showDeleteConfirmation(site: SiteModel) {
        val currentState = _uiState.value
        // The current site cannot be deleted; an Error carrying the full list is shown instead of
        // the dialog, and clearError can bring that list back.
        if (currentState is AccountUiState.Success && site.id == currentState.currentSiteId) {
            // Cannot delete current site
            val errorMessage = getApplication<Application>().getString(R.string.account_error_cannot_delete_current)
            _uiState.value = AccountUiState.Error(
                message = errorMessage,
                sites = currentState.sites
            )
            return
        }
        
        _siteToDelete.value = site
        _showDeleteConfirmation.value = true
    }
    
    /**
     * Hide delete confirmation dialog
     */
    fun hideDeleteConfirmation() {
        _showDeleteConfirmation.value = false
        _siteToDelete.value = null
    }

    fun showSiteInfo(site: SiteModel) {
        // Built at once from local data with the loading flag raised, so the view can show
        // something before the network call finishes.
        val initialState = SiteInfoUiState(
            site = site,
            isCurrentSite = (site.id == appStore.site?.id),
            mediaSummary = buildMediaSummary(site),
            isLoadingRemoteInfo = true
        )
        _siteInfoState.value = initialState
        viewModelScope.launch {
            val remoteResult = runCatching {
                // runCatching catches any exception from the fetch, including network errors, and
                // passes it to onFailure below.
                withContext(Dispatchers.IO) {
                    fetchRemoteSiteInfo(site)
                }
            }
            // Hiding the view while the fetch runs sets the state to null, and the late result is
            // then dropped.
            val currentState = _siteInfoState.value ?: return@launch
            // Ignore results for a site that is no longer shown
            if (currentState.site?.id != site.id) {
                return@launch
            }
            // Each copy starts from the state read after the fetch, not from initialState, and
            // always clears the loading flag.
            remoteResult.onSuccess { remote ->
                _siteInfoState.value = currentState.copy(
                    isLoadingRemoteInfo = false,
                    serverName = remote.serverName,
                    serverVersion = remote.serverVersion,
                    serverId = remote.serverId,
                    remoteMediaCount = remote.remoteMediaCount,
                    remoteErrorMessage = remote.errorMessage
                )
            }.onFailure { throwable ->
                _siteInfoState.value = currentState.copy(
                    isLoadingRemoteInfo = false,
                    remoteErrorMessage = getApplication<Application>().getString(
                        R.string.account_site_info_remote_error,
                        throwable.message ?: throwable.javaClass.simpleName
                    )
                )
            }
        }
    }

    fun hideSiteInfo() {
        _siteInfoState.value = null
    }
    
    /**
     * Confirm site deletion
     */
    fun confirmDeleteSite() {
        viewModelScope.launch {
            try {
                // With no site selected, nothing is removed and the dialog stays open.
                val siteToDelete = _siteToDelete.value
                if (siteToDelete != null) {
                    appStore.removeSite(siteToDelete)
                    hideDeleteConfirmation()
                    refreshSites()
                }
            } catch (e: Exception) {
                val currentSites = when (val state = _uiState.value) {
                    is AccountUiState.Success -> state.sites
                    else -> emptyList()
                }
                val errorMessage = getApplication<Application>().getString(
                    R.string.account_error_delete_site,
                    e.message ?: "Unknown error"
                )
                _uiState.value = AccountUiState.Error(
                    message = errorMessage,
                    sites = currentSites
                )
            }
        }
    }
    
    /**
     * Clear error state
     */
    private fun clearError() {
        val currentState = _uiState.value
        // Acts only on Error. Example: the delete-current error carrying three sites becomes
        // Success with those three sites and the store's current id; an Error with no sites
        // becomes Empty.
        if (currentState is AccountUiState.Error) {
            if (currentState.sites.isEmpty()) {
                _uiState.value = AccountUiState.Empty
            } else {
                _uiState.value = AccountUiState.Success(
                    sites = currentState.sites,
                    currentSiteId = appStore.site?.id
                )
            }
        }
    }
    
    /**
     * Retry last operation
     */
    private fun retryLastOperation() {
        // Always reloads the whole list, whichever operation failed.
        loadSites()
    }

    private fun buildMediaSummary(site: SiteModel): SiteMediaSummary {
        // Counts come only from the store's data source, which is read only for the current site,
        // so any other site gets an unavailable summary.
        if (site.id != appStore.site?.id) {
            return SiteMediaSummary(isAvailable = false)
        }
        val dataSource = appStore.dataSource ?: return SiteMediaSummary(isAvailable = false)
        // A null collection counts as 0.
        return SiteMediaSummary(
            isAvailable = true,
            libraryCount = dataSource.albums?.size ?: 0,
            cachedMediaCount = dataSource.mediaMap?.size ?: 0,
            resumeCount = dataSource.resume?.size ?: 0,
            cachedAlbumCount = dataSource.albumMedias?.size ?: 0,
            cachedSeasonCount = dataSource.seriesSeasons?.size ?: 0,
            cachedEpisodeCount = dataSource.seasonEpisodes?.size ?: 0
        )
    }

    /**
     * Holds either the server fields or an errorMessage; showSiteInfo copies all of them into the
     * view state.
     */
    private data class RemoteSiteInfo(
        val serverName: String? = null,
        val serverVersion: String? = null,
        val serverId: String? = null,
        val remoteMediaCount: Int? = null,
        val errorMessage: String? = null
    )

    /**
     * Returns an errorMessage result when the site has no endpoint or an unsupported server type.
     * Otherwise it creates an API client and asks it for site info, and exceptions from that call
     * reach showSiteInfo's runCatching.
     */
    private suspend fun fetchRemoteSiteInfo(site: SiteModel): RemoteSiteInfo {
        val baseUrl = site.endpoint?.baseUrl
        if (baseUrl == null) {
            return RemoteSiteInfo(
                errorMessage = getApplication<Application>().getString(
                    R.string.account_site_info_missing_endpoint
                )
            )
        }
        /**
         * The else branch returns from the whole function, naming the server type or a generic
         * unknown label.
         */
        val apiType = when (site.serverType) {
            ServerType.Emby -> DataSourceApiFactory.ApiType.EMBY
            ServerType.Jellyfin -> DataSourceApiFactory.ApiType.JELLYFIN
            ServerType.iPlay -> DataSourceApiFactory.ApiType.IPLAY
            ServerType.PageSource -> DataSourceApiFactory.ApiType.PAGE_SOURCE
            else -> return RemoteSiteInfo(
                errorMessage = getApplication<Application>().getString(
                    R.string.account_site_info_remote_unsupported,
                    site.serverType?.name
                        ?: getApplication<Application>().getString(R.string.account_site_info_unknown)
                )
            )
        }
        val api = DataSourceApiFactory.createSuspendApi(
            apiType,
            baseUrl,
            site
        )
        /**
         * A failure here is not caught locally, so it ends the fetch and appears as the remote
         * error message.
         */
        val info = api.getSiteInfo()
        // The media count is optional; a failure here leaves it unknown
        val remoteMediaCount = runCatching {
            // A failure here only leaves the media count null; the site info above is still used.
            api.getMediasCount(emptyMap())
        }.getOrNull()
        /**
         * Only the two listed info types map to server fields; any other result, null included,
         * becomes an empty-response message, and the media count is not kept.
         */
        return when (info) {
            is EmbySiteInfo -> RemoteSiteInfo(
                serverName = info.serverName,
                serverVersion = info.version,
                serverId = info.id,
                remoteMediaCount = remoteMediaCount
            )
            is iPlayPublicInfoModel -> RemoteSiteInfo(
                serverName = info.name,
                serverVersion = info.version,
                serverId = info.id,
                remoteMediaCount = remoteMediaCount
            )
            else -> RemoteSiteInfo(
                errorMessage = getApplication<Application>().getString(
                    R.string.account_site_info_remote_empty
                )
            )
        }
    }
    
    companion object {
        /**
         * Each created instance registers itself with the store in init.
         */
        fun factory(application: Application): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer { AccountViewModel(application) }
            }
        }
    }
}
