/*
 * Result of a local operation: success, or an error carrying a message.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

sealed class LocalOperationStatus {
    object Success : LocalOperationStatus()
    data class Error(val message: String) : LocalOperationStatus()
}
