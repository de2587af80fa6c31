/*
 * Flags for an ongoing import and export, plus the last result.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

data class LocalBackupState(
    val importing: Boolean = false,
    val exporting: Boolean = false,
    val status: LocalOperationStatus? = null,
)
