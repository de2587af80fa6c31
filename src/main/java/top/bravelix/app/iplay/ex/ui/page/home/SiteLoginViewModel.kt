/*
 * Runs a screen that adds a media server, page source or storage drive, keeping the user's inputs
 * in a form state flow and the outcome in a UI state flow. Text and server-type updates copy the
 * form and then recompute its validity flag, which validateAndLogin checks before setting Loading
 * and sending the form to one login routine per server type. Emby, Jellyfin, iPlay and PageSource
 * produce a SiteModel that is stored with addNewSite. WebDAV, Alist, Cloud189 and Local build a
 * drive model instead, call addDrive and then switchDrive, and report Success with a SiteModel
 * that carries only the server type. Results that arrive through callbacks are posted back through
 * viewModelScope.launch before the UI state changes.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.ThreadPoolExecutor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.bravelix.app.iplay.api.alist.AlistApi
import top.bravelix.app.iplay.api.cloud189.Cloud189Api
import top.bravelix.app.iplay.api.emby.EmbyApi
import top.bravelix.app.iplay.api.iplay.iPlayApi
import top.bravelix.app.iplay.api.jellyfin.JellyfinApi
import top.bravelix.app.iplay.api.pagesource.PageSourceApiRepository
import top.bravelix.app.iplay.api.pagesource.importSourceFile
import top.bravelix.app.iplay.api.webdav.WebDavFileApi
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.utils.web.WebTitleExtractor
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.drive.AlistDriveModel
import top.bravelix.app.iplay.model.drive.Cloud189Model
import top.bravelix.app.iplay.model.drive.LocalDriveModel
import top.bravelix.app.iplay.model.drive.WebDAVModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

class SiteLoginViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts as Initial and moves to Loading, Success or Error. Only this class writes it, and
     * resetState returns it to Initial.
     */
    private val _uiState = MutableStateFlow<SiteLoginUiState>(SiteLoginUiState.Initial)
    /**
     * Read-only view for the screen, so that state changes happen only through the methods below.
     */
    val uiState: StateFlow<SiteLoginUiState> = _uiState.asStateFlow()
    
    /**
     * Holds every input field plus the cached isValid flag that validateAndLogin checks.
     */
    private val _formState = MutableStateFlow(SiteLoginFormState())
    val formState: StateFlow<SiteLoginFormState> = _formState.asStateFlow()
    
    /**
     * Used only by the get*Error methods to build per-field messages. Overall validity comes from
     * isValidForServerType on the form state instead.
     */
    private val validationRules = ValidationRules()
    
    /**
     * Update server type, clearing URL and remark when switching to PageSource
     */
    fun updateServerType(serverType: ServerType) {
        val currentState = _formState.value
        // Only a switch into PageSource from another type wipes the URL and the remark. For
        // example, going from Emby with a typed URL and remark "Home" to PageSource gives "" and
        // "". PageSource to PageSource, or PageSource to Emby, keeps both values.
        _formState.value = _formState.value.copy(
            serverType = serverType,
            serverUrl = if (serverType != ServerType.PageSource || currentState.serverType == ServerType.PageSource) {
                currentState.serverUrl
            } else {
                ""
            },
            remark = if (serverType == ServerType.PageSource && currentState.serverType != ServerType.PageSource) {
                ""
            } else {
                currentState.remark
            },
            isValid = false
        )
        // Overwrites the isValid = false set above with the real result for the new type.
        validateForm()
    }
    
    /**
     * Update server URL
     */
    fun updateServerUrl(url: String) {
        // Every keystroke revalidates, so the isValid flag always matches the current text.
        _formState.value = _formState.value.copy(serverUrl = url)
        validateForm()
    }

    /**
     * The source key goes into serverUrl, which is where the PageSource checks and logins read it
     * from.
     */
    fun selectPageSource(source: String, remark: String = "") {
        _formState.value = _formState.value.copy(
            serverType = ServerType.PageSource,
            serverUrl = source,
            remark = _formState.value.remark.ifBlank { remark }
        )
        // Revalidation is needed because the server type may have just changed to PageSource.
        validateForm()
    }

    /**
     * Copies a chosen page source file into the repository and selects it in the form; UI state
     * never goes to Loading during the import.
     */
    fun importPageSource(uri: Uri) {
        viewModelScope.launch {
            // Keep read access to the file where the provider allows it
            runCatching {
                // takePersistableUriPermission throws when the provider offers no persistable
                // grant, and runCatching swallows that so the import still goes ahead.
                getApplication<Application>().contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            try {
                // The returned source supplies both the key used as serverUrl and a name used as a
                // fallback remark.
                val source = PageSourceApiRepository.importSourceFile(getApplication(), uri)
                selectPageSource(source.sourceKey, source.name)
                // Clears any earlier error once the import succeeds.
                _uiState.value = SiteLoginUiState.Initial
            } catch (e: Exception) {
                // Any failure while reading or parsing the file ends up here, and the form is left
                // unchanged.
                _uiState.value = SiteLoginUiState.Error("Failed to import PageSource: ${e.message}")
            }
        }
    }
    
    /**
     * Update username
     */
    fun updateUsername(username: String) {
        _formState.value = _formState.value.copy(username = username)
        validateForm()
    }
    
    /**
     * Update password
     */
    fun updatePassword(password: String) {
        _formState.value = _formState.value.copy(password = password)
        validateForm()
    }
    
    /**
     * Update remark
     */
    fun updateRemark(remark: String) {
        _formState.value = _formState.value.copy(remark = remark)
        validateForm()
    }
    
    /**
     * Update allow sync setting
     */
    fun updateAllowSync(allowSync: Boolean) {
        // Changes no required field, so the form is not revalidated here.
        _formState.value = _formState.value.copy(allowSync = allowSync)
    }
    
    /**
     * Update show sensitive setting
     */
    fun updateShowSensitive(showSensitive: Boolean) {
        // Like allowSync, this does not affect validity, so validateForm is skipped.
        _formState.value = _formState.value.copy(showSensitive = showSensitive)
    }
    
    /**
     * Validate form for current server type
     */
    private fun validateForm() {
        // Validity is worked out from the form as it stands after the caller's copy, and then
        // stored on a further copy.
        val isValid = _formState.value.isValidForServerType()
        _formState.value = _formState.value.copy(isValid = isValid)
    }
    
    /**
     * Get validation error for server URL
     */
    fun getServerUrlError(): String? {
        val url = _formState.value.serverUrl
        // PageSource is handled first because its serverUrl holds a source key rather than a URL,
        // so only blankness is checked.
        if (_formState.value.serverType == ServerType.PageSource) {
            return if (url.isBlank()) "PageSource file is required" else null
        }
        // Types that need no URL never show a URL error, whatever the field holds.
        return if (!requiresServerUrl()) null else validationRules.validateServerUrl(url)
    }
    
    /**
     * Get validation error for username
     */
    fun getUsernameError(): String? {
        val username = _formState.value.username
        // PageSource is not in requiresUsername, so this returns null for it even though
        // loginToPageSource sends the username.
        return if (!requiresUsername()) null else validationRules.validateUsername(username)
    }
    
    /**
     * Get validation error for password
     */
    fun getPasswordError(): String? {
        val password = _formState.value.password
        // Same rule as the username: null for any type outside the list in requiresPassword.
        return if (!requiresPassword()) null else validationRules.validatePassword(password)
    }
    
    /**
     * Check if current server type requires server URL
     */
    private fun requiresServerUrl(): Boolean {
        // Cloud189, OneDrive and Local fall to else, so their URL field never produces an error.
        return when (_formState.value.serverType) {
            ServerType.Emby, 
            ServerType.Jellyfin, 
            ServerType.iPlay, 
            ServerType.PageSource,
            ServerType.WebDAV,
            ServerType.Alist -> true
            else -> false
        }
    }
    
    /**
     * Check if current server type requires username
     */
    private fun requiresUsername(): Boolean {
        // PageSource, OneDrive and Local are not listed and give false.
        return when (_formState.value.serverType) {
            ServerType.Emby,          // Requires username/password
            ServerType.Jellyfin,      // Requires username/password
            ServerType.iPlay,         // Requires username/password
            ServerType.WebDAV,        // Requires username/password
            ServerType.Alist,         // Requires username/password
            ServerType.Cloud189 -> true  // Requires username/password
            else -> false
        }
    }
    
    /**
     * Check if current server type requires password
     */
    private fun requiresPassword(): Boolean {
        // Mirrors requiresUsername exactly, so the two fields are always required together.
        return when (_formState.value.serverType) {
            ServerType.Emby,          // Requires username/password
            ServerType.Jellyfin,      // Requires username/password
            ServerType.iPlay,         // Requires username/password
            ServerType.WebDAV,        // Requires username/password
            ServerType.Alist,         // Requires username/password
            ServerType.Cloud189 -> true  // Requires username/password
            else -> false
        }
    }
    
    /**
     * Validate and perform login
     */
    fun validateAndLogin() {
        // Takes one snapshot, so later form edits cannot change the values used by the login that
        // has started.
        val form = _formState.value
        
        // Relies on the cached flag that validateForm keeps up to date after each text or type
        // change.
        if (!form.isValid) {
            _uiState.value = SiteLoginUiState.Error("Please fill in all required fields")
            return
        }
        
        // Set before dispatch. Every branch except OneDrive and the unsupported case later
        // replaces it with Success or Error.
        _uiState.value = SiteLoginUiState.Loading
        
        when (form.serverType) {
            ServerType.Emby -> loginToEmby(form)
            ServerType.Jellyfin -> loginToJellyfin(form)
            ServerType.iPlay -> loginToiPlay(form)
            ServerType.PageSource -> loginToPageSource(form)
            ServerType.WebDAV -> loginToWebDAV(form)
            ServerType.Alist -> loginToAlist(form)
            ServerType.Cloud189 -> loginToCloud189(form)
            ServerType.OneDrive -> loginToOneDrive(form)
            ServerType.Local -> loginToLocal(form)
            else -> {
                _uiState.value = SiteLoginUiState.Error("Server type not supported")
            }
        }
    }

    /**
     * Stores a page source as a site without sending credentials and without checking isValid. It
     * needs only the PageSource type and a non-blank source key.
     */
    fun addPageSourceWithoutLogin() {
        val form = _formState.value
        if (form.serverType != ServerType.PageSource || form.serverUrl.isBlank()) {
            _uiState.value = SiteLoginUiState.Error("Please select a PageSource")
            return
        }
        _uiState.value = SiteLoginUiState.Loading
        viewModelScope.launch {
            try {
                // Falls back to the fixed label "PageSource" here instead of fetching a page title
                // through getSiteRemark.
                val remark = form.remark.ifBlank { "PageSource" }
                // createSite receives only the context and the source key. The form's options are
                // applied to the result in the apply block.
                val site = PageSourceApiRepository.createSite(
                    getApplication(),
                    form.serverUrl,
                ).apply {
                    setRemark(remark)
                    setSync(form.allowSync)
                    setShowSensitive(form.showSensitive)
                    setServerType(ServerType.PageSource)
                }
                // The store is looked up from Bean each time. Errors thrown while saving are
                // caught below together with creation errors.
                Bean.XGET(IAppStore::class.java).addNewSite(site)
                _uiState.value = SiteLoginUiState.Success(site)
            } catch (e: Exception) {
                _uiState.value = SiteLoginUiState.Error("Failed to add PageSource: ${e.message}")
            }
        }
    }
    
    /**
     * Asks the Emby API to log in and, through its callback, stores the returned site with the
     * form's options.
     */
    private fun loginToEmby(formState: SiteLoginFormState) {
        EmbyApi.login(formState.serverUrl, formState.username, formState.password) { response ->
            viewModelScope.launch {
                // Any response that is not a SiteModel, null included, counts as rejected
                // credentials.
                if (response is SiteModel) {
                    val remark = getSiteRemark(formState)
                    response.setRemark(remark)
                    response.setSync(formState.allowSync)
                    response.setShowSensitive(formState.showSensitive)
                    response.setServerType(ServerType.Emby)
                    
                    // A save failure gets its own message, so a successful login that could not be
                    // stored is not reported as bad credentials.
                    try {
                        Bean.XGET(IAppStore::class.java).addNewSite(response)
                        _uiState.value = SiteLoginUiState.Success(response)
                    } catch (e: Exception) {
                        _uiState.value = SiteLoginUiState.Error("Failed to save site: ${e.message}")
                    }
                } else {
                    _uiState.value = SiteLoginUiState.Error("Login failed. Please check your credentials.")
                }
            }
        }
    }
    
    /**
     * Same flow as loginToEmby, but calls the Jellyfin API and tags the site as Jellyfin.
     */
    private fun loginToJellyfin(formState: SiteLoginFormState) {
        JellyfinApi.login(formState.serverUrl, formState.username, formState.password) { response ->
            viewModelScope.launch {
                if (response is SiteModel) {
                    val remark = getSiteRemark(formState)
                    response.setRemark(remark)
                    response.setSync(formState.allowSync)
                    response.setShowSensitive(formState.showSensitive)
                    response.setServerType(ServerType.Jellyfin)
                    
                    try {
                        Bean.XGET(IAppStore::class.java).addNewSite(response)
                        _uiState.value = SiteLoginUiState.Success(response)
                    } catch (e: Exception) {
                        _uiState.value = SiteLoginUiState.Error("Failed to save site: ${e.message}")
                    }
                } else {
                    _uiState.value = SiteLoginUiState.Error("Login failed. Please check your credentials.")
                }
            }
        }
    }
    
    /**
     * Same flow as loginToEmby, but calls the iPlay API and tags the site as iPlay.
     */
    private fun loginToiPlay(formState: SiteLoginFormState) {
        // Remark, sync, sensitive display and server type are copied from the form onto the returned site.
        iPlayApi.login(formState.serverUrl, formState.username, formState.password) { response ->
            viewModelScope.launch {
                if (response is SiteModel) {
                    val remark = getSiteRemark(formState)
                    response.setRemark(remark)
                    response.setSync(formState.allowSync)
                    response.setShowSensitive(formState.showSensitive)
                    response.setServerType(ServerType.iPlay)
                    
                    try {
                        Bean.XGET(IAppStore::class.java).addNewSite(response)
                        _uiState.value = SiteLoginUiState.Success(response)
                    } catch (e: Exception) {
                        _uiState.value = SiteLoginUiState.Error("Failed to save site: ${e.message}")
                    }
                } else {
                    _uiState.value = SiteLoginUiState.Error("Login failed. Please check your credentials.")
                }
            }
        }
    }
    
    /**
     * Runs in a coroutine because PageSourceApiRepository.login is called directly and its
     * failures come back as exceptions, not through a callback.
     */
    private fun loginToPageSource(formState: SiteLoginFormState) {
        viewModelScope.launch {
            try {
                val remark = formState.remark.ifBlank { "PageSource" }
                // Credentials go in a map keyed "username" and "password", even though neither
                // field is required for PageSource, so they may be blank.
                val site = PageSourceApiRepository.login(
                    getApplication(),
                    formState.serverUrl,
                    mapOf("username" to formState.username, "password" to formState.password),
                ).apply {
                    setRemark(remark)
                    setSync(formState.allowSync)
                    setShowSensitive(formState.showSensitive)
                    setServerType(ServerType.PageSource)
                }
                Bean.XGET(IAppStore::class.java).addNewSite(site)
                _uiState.value = SiteLoginUiState.Success(site)
            } catch (e: Exception) {
                // Covers both a failed login and a failed save, with one message.
                _uiState.value = SiteLoginUiState.Error("PageSource login failed: ${e.message}")
            }
        }
    }

    /**
     * Checks the WebDAV credentials and, once the server accepts them, saves them as a drive and
     * makes it the current one.
     */
    private fun loginToWebDAV(formState: SiteLoginFormState) {
        viewModelScope.launch {
            try {
                // The outer try covers only building the API object and starting login. Results
                // that arrive in the callback are reported by the branches inside it.
                val api = WebDavFileApi(formState.serverUrl, formState.username, formState.password)
                api.login { success ->
                    viewModelScope.launch {
                        if (success) {
                            // Create WebDAV drive configuration
                            val remark = getSiteRemark(formState)
                            // The drive model keeps the raw username and password from the form,
                            // because WebDAV has no token step here.
                            val webdavModel = WebDAVModel.builder()
                                .remark(remark)
                                .username(formState.username)
                                .password(formState.password)
                                .serverUrl(formState.serverUrl)
                                .build()
                            
                            try {
                                val appStore = Bean.XGET(IAppStore::class.java)
                                // The drive is added first and then made current, so switchDrive
                                // always receives a drive the store already holds.
                                appStore.addDrive(webdavModel)
                                appStore.switchDrive(webdavModel)
                                
                                // Report success with a SiteModel that only carries the server type
                                val tempSiteModel = SiteModel.builder()
                                    .serverType(ServerType.WebDAV)
                                    .build()
                                // Callers that read this result get no URL, remark or credentials
                                // from the SiteModel. Those live only in the stored drive.
                                _uiState.value = SiteLoginUiState.Success(tempSiteModel)
                            } catch (e: Exception) {
                                _uiState.value = SiteLoginUiState.Error("Failed to save WebDAV configuration: ${e.message}")
                            }
                        } else {
                            _uiState.value = SiteLoginUiState.Error("WebDAV login failed. Please check your credentials and server URL.")
                        }
                    }
                }
            } catch (e: Exception) {
                _uiState.value = SiteLoginUiState.Error("WebDAV connection error: ${e.message}")
            }
        }
    }
    
    private fun loginToAlist(formState: SiteLoginFormState) {
        // Only when both fields are blank is the server not contacted. For example, username
        // "admin" with a blank password still goes through AlistApi.login.
        if (formState.username.isBlank() && formState.password.isBlank()) {
            // If no credentials, create drive model directly
            viewModelScope.launch {
                try {
                    // Create Alist drive configuration
                    val remark = getSiteRemark(formState)
                    // Saved with empty credentials and an empty token, so later requests to the
                    // server carry no login.
                    val alistModel = AlistDriveModel.builder()
                        .remark(remark)
                        .username("")
                        .password("")
                        .server(formState.serverUrl)
                        .token("")  // Empty token
                        .build()
                    
                    val appStore = Bean.XGET(IAppStore::class.java)
                    appStore.addDrive(alistModel)
                    appStore.switchDrive(alistModel)
                    
                    // Report success with a SiteModel that only carries the server type
                    val tempSiteModel = SiteModel.builder()
                        .serverType(ServerType.Alist)
                        .build()
                    _uiState.value = SiteLoginUiState.Success(tempSiteModel)
                } catch (e: Exception) {
                    _uiState.value = SiteLoginUiState.Error("Failed to save Alist configuration: ${e.message}")
                }
            }
        } else {
            // Attempt login if credentials provided
            AlistApi.login(formState.serverUrl, formState.username, formState.password) { token ->
                viewModelScope.launch {
                    // A null token means the server refused the login, and no drive is stored.
                    if (token != null) {
                        try {
                            // Create Alist drive configuration
                            val remark = getSiteRemark(formState)
                            val alistModel = AlistDriveModel.builder()
                                .remark(remark)
                                .username(formState.username)
                                .password(formState.password)
                                .server(formState.serverUrl)
                                .token(token)
                                .build()
                            
                            val appStore = Bean.XGET(IAppStore::class.java)
                            appStore.addDrive(alistModel)
                            appStore.switchDrive(alistModel)
                            
                            // Report success with a SiteModel that only carries the server type
                            val tempSiteModel = SiteModel.builder()
                                .serverType(ServerType.Alist)
                                .build()
                            _uiState.value = SiteLoginUiState.Success(tempSiteModel)
                        } catch (e: Exception) {
                            _uiState.value = SiteLoginUiState.Error("Failed to save Alist configuration: ${e.message}")
                        }
                    } else {
                        _uiState.value = SiteLoginUiState.Error("Alist login failed. Please check your credentials.")
                    }
                }
            }
        }
    }
    
    /**
     * Logs in to Cloud189 off the main thread with a blocking call, then stores the returned
     * cookie in a new drive and makes that drive current.
     */
    private fun loginToCloud189(formState: SiteLoginFormState) {
        viewModelScope.launch {
            try {
                // Run the blocking login on the shared executor
                val executor = Bean.XGET(ThreadPoolExecutor::class.java)
                // The Future from submit is discarded. An exception thrown inside the task is held
                // by that Future and does not reach the catch below, which covers only getting the
                // executor and submitting.
                executor.submit {
                    val cloud189Api = Cloud189Api()
                    // The credentials are set on the API object and also passed to login.
                    cloud189Api.setUsername(formState.username)
                    cloud189Api.setPassword(formState.password)
                    val cookie = cloud189Api.login(formState.username, formState.password)
                    
                    // Post result back to main thread
                    viewModelScope.launch {
                        // A null cookie is treated as rejected credentials.
                        if (cookie != null) {
                            try {
                                // Create Cloud189 drive configuration
                                val cloud189Model = Cloud189Model.builder()
                                    .remark(formState.remark.ifBlank { "Cloud189" })
                                    .username(formState.username)
                                    .password(formState.password)
                                    .cookie(cookie)
                                    .build()
                                
                                val appStore = Bean.XGET(IAppStore::class.java)
                                appStore.addDrive(cloud189Model)
                                appStore.switchDrive(cloud189Model)
                                
                                // Report success with a SiteModel that only carries the server type
                                val tempSiteModel = SiteModel.builder()
                                    .serverType(ServerType.Cloud189)
                                    .build()
                                _uiState.value = SiteLoginUiState.Success(tempSiteModel)
                            } catch (e: Exception) {
                                _uiState.value = SiteLoginUiState.Error("Failed to save Cloud189 configuration: ${e.message}")
                            }
                        } else {
                            _uiState.value = SiteLoginUiState.Error("Cloud189 login failed. Please check your credentials.")
                        }
                    }
                }
            } catch (e: Exception) {
                _uiState.value = SiteLoginUiState.Error("Cloud189 connection error: ${e.message}")
            }
        }
    }
    
    /**
     * Never stores anything. It leaves the UI in Error, which replaces the Loading set by
     * validateAndLogin.
     */
    private fun loginToOneDrive(formState: SiteLoginFormState) {
        // OneDrive needs an external authentication flow
        _uiState.value = SiteLoginUiState.Error("OneDrive login requires external authentication flow")
    }
    
    /**
     * Needs no credentials or URL. It stores a local drive and makes it current.
     */
    private fun loginToLocal(formState: SiteLoginFormState) {
        viewModelScope.launch {
            try {
                // Create Local drive configuration
                val remark = formState.remark.ifBlank { "Local Storage" }
                val localModel = LocalDriveModel.builder()
                    .remark(remark)
                    .path("/")  // Default root path
                    .build()
                
                val appStore = Bean.XGET(IAppStore::class.java)
                appStore.addDrive(localModel)
                appStore.switchDrive(localModel)
                
                // Report success with a SiteModel that only carries the server type
                val tempSiteModel = SiteModel.builder()
                    .serverType(ServerType.Local)
                    .build()
                _uiState.value = SiteLoginUiState.Success(tempSiteModel)
            } catch (e: Exception) {
                _uiState.value = SiteLoginUiState.Error("Failed to setup local storage: ${e.message}")
            }
        }
    }
    
    /**
     * Reset UI state
     */
    fun resetState() {
        // Used after the screen has handled a Success or Error, so the same state is not acted on
        // twice.
        _uiState.value = SiteLoginUiState.Initial
    }
    
    /**
     * Clear form
     */
    fun clearForm() {
        // Restores every field to its default, including isValid, without touching uiState.
        _formState.value = SiteLoginFormState()
    }

    /**
     * Picks the stored name in order: the remark typed by the user, then whatever
     * WebTitleExtractor returns for the server URL, then the constant "Server". This method
     * suspends, so every caller runs it inside a coroutine.
     */
    private suspend fun getSiteRemark(formState: SiteLoginFormState): String {
        return if (formState.remark.isNotBlank()) {
            formState.remark
        } else if (formState.serverUrl.isNotBlank()) {
            // A blank remark with a non-blank URL gives the extracted title or the extractor's own
            // fallback, never the "Server" label.
            WebTitleExtractor.extractTitleWithFallback(formState.serverUrl)
        } else {
            "Server"
        }
    }
}
