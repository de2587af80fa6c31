/*
 * Holds the state of a backup settings screen: the drive list and selection, cloud upload and
 * download progress, and local import and export status. Creating the view model loads drives from
 * the app store and builds a file provider for the selected drive. Upload and download then go
 * through that provider, whose callbacks write results back into the single StateFlow. Most
 * mutators change state only while it is Success, by copying it. Local import and export are only
 * tracked here: the caller does the file work and reports when it starts and when it completes.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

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
import top.bravelix.app.iplay.api.file.FileProvider
import top.bravelix.app.iplay.api.file.FileProviderFactory
import top.bravelix.app.iplay.model.drive.Drive
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * The drive list, the drive switch and the site JSON used for backups all come from appStore; the
 * companion factory supplies it.
 */
class CloudSyncViewModel(
    application: Application,
    private val appStore: IAppStore
) : AndroidViewModel(application) {

    /**
     * Stays Loading until the coroutine in loadInitialData sets Success or Error.
     */
    private val _uiState = MutableStateFlow<CloudSyncUiState>(CloudSyncUiState.Loading)
    val uiState: StateFlow<CloudSyncUiState> = _uiState.asStateFlow()

    /**
     * Null until a drive is selected or found at load; upload and download refuse to start while
     * it is null.
     */
    private var currentFileProvider: FileProvider? = null
    /**
     * Upload writes here and download reads here first; legacyBackupPath is only read as a
     * fallback.
     */
    private val backupPath = "iPlay/backup.json"
    private val legacyBackupPath = "iPlay/sites.json"

    init {
        loadInitialData()
    }

    private fun loadInitialData() {
        viewModelScope.launch {
            try {
                val drives = appStore.drives
                val selectedDrive = appStore.drive
                val hasValidDrive = appStore.hasValidDrive()

                // With no selected drive the provider is not touched, so a refresh keeps any
                // provider made earlier.
                selectedDrive?.let {
                    currentFileProvider = FileProviderFactory.create(it)
                }

                // Null entries are dropped and a null list becomes empty; fields not passed here
                // take Success's defaults, so a refresh replaces any progress or status held
                // before.
                _uiState.value = CloudSyncUiState.Success(
                    drives = drives?.filterNotNull() ?: emptyList(),
                    selectedDrive = selectedDrive,
                    hasValidDrive = hasValidDrive
                )
            } catch (e: Exception) {
                // This Error carries no drives, so the Success-only methods do nothing until a
                // refresh succeeds.
                _uiState.value = CloudSyncUiState.Error(
                    message = e.message ?: "Failed to load drives"
                )
            }
        }
    }

    fun refreshDrives() {
        loadInitialData()
    }

    fun selectDrive(drive: Drive) {
        viewModelScope.launch {
            try {
                // If switchDrive throws, the provider and selection stay as they were and only the
                // error state is set.
                appStore.switchDrive(drive)
                currentFileProvider = FileProviderFactory.create(drive)
                val state = _uiState.value
                // Outside Success the drive and provider still change, but the visible state does
                // not.
                if (state is CloudSyncUiState.Success) {
                    _uiState.value = state.copy(
                        selectedDrive = drive,
                        hasValidDrive = true
                    )
                }
            } catch (e: Exception) {
                updateErrorState("Failed to select drive: ${e.message}")
            }
        }
    }

    fun uploadToCloud() {
        val state = _uiState.value
        // Checks a snapshot taken before the coroutine starts.
        if (state !is CloudSyncUiState.Success || currentFileProvider == null) {
            updateErrorState("No drive selected")
            return
        }

        viewModelScope.launch {
            try {
                // Copies that earlier snapshot, so a change made between the call and this launch
                // is overwritten.
                _uiState.value = state.copy(
                    isUploading = true,
                    syncStatus = SyncStatus.InProgress
                )

                // withContext may return before the write finishes, so isUploading is cleared only
                // in the callback, not here.
                withContext(Dispatchers.IO) {
                    val siteData = appStore.toSiteJSON(false)
                    currentFileProvider?.write(backupPath, siteData) { success ->
                        viewModelScope.launch {
                            val currentState = _uiState.value
                            if (currentState is CloudSyncUiState.Success) {
                                // Comparing with true treats a null result the same as a failure.
                                if (success == true) {
                                    _uiState.value = currentState.copy(
                                        isUploading = false,
                                        syncStatus = SyncStatus.Success
                                    )
                                } else {
                                    _uiState.value = currentState.copy(
                                        isUploading = false,
                                        syncStatus = SyncStatus.Error("Upload failed")
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Only exceptions thrown before the write reports back land here, for example from
                // toSiteJSON; failures reported through the callback are handled above.
                val currentState = _uiState.value
                if (currentState is CloudSyncUiState.Success) {
                    _uiState.value = currentState.copy(
                        isUploading = false,
                        syncStatus = SyncStatus.Error(e.message ?: "Upload failed")
                    )
                }
            }
        }
    }

    fun downloadFromCloud() {
        val state = _uiState.value
        if (state !is CloudSyncUiState.Success || currentFileProvider == null) {
            updateErrorState("No drive selected")
            return
        }

        viewModelScope.launch {
            try {
                _uiState.value = state.copy(
                    isDownloading = true,
                    syncStatus = SyncStatus.InProgress
                )

                withContext(Dispatchers.IO) {
                    // Any non-String result, whether null or another type, triggers a read of the
                    // legacy path. A non-String legacy result becomes null, which
                    // restoreDownloadedBackup reports as "Download failed".
                    readCloudBackup(backupPath) { data ->
                        if (data is String) {
                            restoreDownloadedBackup(data)
                        } else {
                            // Fall back to the older backup file location
                            readCloudBackup(legacyBackupPath) { legacyData ->
                                restoreDownloadedBackup(legacyData as? String)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                val currentState = _uiState.value
                if (currentState is CloudSyncUiState.Success) {
                    _uiState.value = currentState.copy(
                        isDownloading = false,
                        syncStatus = SyncStatus.Error(e.message ?: "Download failed")
                    )
                }
            }
        }
    }

    /**
     * With no provider, onResult gets null at once, which the download path treats like a missing
     * file.
     */
    private fun readCloudBackup(path: String, onResult: (Any?) -> Unit) {
        val provider = currentFileProvider
        if (provider != null) {
            provider.read(path) { data ->
                onResult(data)
            }
            return
        }
        onResult(null)
    }

    private fun restoreDownloadedBackup(data: String?) {
        viewModelScope.launch {
            // Reads the state when the coroutine runs; if it is no longer Success, isDownloading
            // stays true.
            val state = _uiState.value
            if (state is CloudSyncUiState.Success) {
                if (data != null) {
                    try {
                        appStore.fromSiteJSON(data)
                        _uiState.value = state.copy(
                            isDownloading = false,
                            syncStatus = SyncStatus.Success
                        )
                    } catch (e: Exception) {
                        // The parse exception's own message is dropped in favour of a fixed text.
                        _uiState.value = state.copy(
                            isDownloading = false,
                            syncStatus = SyncStatus.Error("Failed to parse downloaded data")
                        )
                    }
                } else {
                    _uiState.value = state.copy(
                        isDownloading = false,
                        syncStatus = SyncStatus.Error("Download failed")
                    )
                }
            }
        }
    }

    /**
     * Only sets the flag, and only while Success; the caller does the actual import and must
     * follow up with completeLocalImport.
     */
    fun startLocalImport() {
        val state = _uiState.value
        if (state is CloudSyncUiState.Success) {
            _uiState.value = state.copy(
                localBackupState = state.localBackupState.copy(importing = true)
            )
        }
    }

    fun completeLocalImport(success: Boolean, errorMessage: String? = null) {
        val state = _uiState.value
        if (state is CloudSyncUiState.Success) {
            // Import and export share one status field, so whichever completes last overwrites the
            // other's result.
            val localState = if (success) {
                LocalOperationStatus.Success
            } else {
                LocalOperationStatus.Error(errorMessage ?: "Import failed")
            }
            _uiState.value = state.copy(
                localBackupState = state.localBackupState.copy(
                    importing = false,
                    status = localState
                )
            )
        }
    }

    /**
     * Only sets the flag, and only while Success; the caller does the actual export and must
     * follow up with completeLocalExport.
     */
    fun startLocalExport() {
        val state = _uiState.value
        if (state is CloudSyncUiState.Success) {
            _uiState.value = state.copy(
                localBackupState = state.localBackupState.copy(exporting = true)
            )
        }
    }

    fun completeLocalExport(success: Boolean, errorMessage: String? = null) {
        val state = _uiState.value
        if (state is CloudSyncUiState.Success) {
            val localState = if (success) {
                LocalOperationStatus.Success
            } else {
                LocalOperationStatus.Error(errorMessage ?: "Export failed")
            }
            _uiState.value = state.copy(
                localBackupState = state.localBackupState.copy(
                    exporting = false,
                    status = localState
                )
            )
        }
    }

    /**
     * Setting null lets the screen dismiss the last upload or download result.
     */
    fun clearSyncStatus() {
        val state = _uiState.value
        if (state is CloudSyncUiState.Success) {
            _uiState.value = state.copy(syncStatus = null)
        }
    }

    /**
     * Clears the shared import and export status without touching the importing or exporting
     * flags.
     */
    fun clearLocalOperationStatus() {
        val state = _uiState.value
        if (state is CloudSyncUiState.Success) {
            _uiState.value = state.copy(
                localBackupState = state.localBackupState.copy(status = null)
            )
        }
    }

    private fun updateErrorState(message: String) {
        val state = _uiState.value
        // Keeps the drives, selection and local status from Success so the screen can still show
        // them. The new state is Error, so the Success-only methods stop acting until
        // refreshDrives loads Success again.
        _uiState.value = if (state is CloudSyncUiState.Success) {
            CloudSyncUiState.Error(
                message = message,
                drives = state.drives,
                selectedDrive = state.selectedDrive,
                localBackupState = state.localBackupState
            )
        } else {
            CloudSyncUiState.Error(message = message)
        }
    }

    companion object {
        fun factory(application: Application): ViewModelProvider.Factory
            = viewModelFactory {
            // The IAppStore is resolved through Bean.XGET each time the factory creates a view
            // model.
            initializer {
                CloudSyncViewModel(
                    application,
                    appStore = Bean.XGET(IAppStore::class.java),
                )
            }
        }
    }

}
