package top.bravelix.app.iplay.ex.ui.page.preferences

/**
 * Importing and exporting are separate flags; a null status means no result is recorded.
 */
data class LocalBackupState(
    val isImporting: Boolean = false,
    val isExporting: Boolean = false,
    val lastOperationStatus: LocalOperationStatus? = null,
)
