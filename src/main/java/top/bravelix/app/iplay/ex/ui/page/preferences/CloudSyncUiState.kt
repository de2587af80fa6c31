/*
 * Holds the three states the cloud sync page switches on: loading, a loaded drive list with
 * transfer and local backup progress, and a failure carrying a message. Error also carries drives,
 * selection and backup state, which default to empty.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import top.bravelix.app.iplay.model.drive.Drive

sealed class CloudSyncUiState {
    object Loading : CloudSyncUiState()
    /**
     * hasValidDrive is stored apart from drives, so whoever builds this must keep both consistent.
     */
    data class Success(
        val drives: List<Drive>,
        val selectedDrive: Drive?,
        val hasValidDrive: Boolean,
        val isUploading: Boolean = false,
        val isDownloading: Boolean = false,
        val syncStatus: SyncStatus? = null,
        val localBackupState: LocalBackupState = LocalBackupState()
    ) : CloudSyncUiState()
    data class Error(
        val message: String,
        val drives: List<Drive> = emptyList(),
        val selectedDrive: Drive? = null,
        val localBackupState: LocalBackupState = LocalBackupState()
    ) : CloudSyncUiState()
}
