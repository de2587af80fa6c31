package top.bravelix.app.iplay.ex.ui.page.preferences

/**
 * Outcome of the last cloud upload or download; null in the state means none yet.
 */
sealed class SyncStatus {
    object Success : SyncStatus()
    object InProgress : SyncStatus()
    data class Error(val message: String) : SyncStatus()
}
