/*
 * Checks server form fields two ways: as Boolean predicates held in constructor properties, and as
 * methods that return an error message, or null when the value passes.
 */
package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Server configuration validation utilities.
 */
data class ValidationRules(
    val serverUrl: (String) -> Boolean = { url: String ->
        url.isNotBlank() && (url.startsWith("http://") || url.startsWith("https://"))
    },
    val username: (String) -> Boolean = { it.isNotBlank() },
    val password: (String) -> Boolean = { it.isNotBlank() },
    val remark: (String) -> Boolean = { true }
) {
    fun validateServerUrl(url: String): String? {
        // The checks run in order, so a blank URL reports only the required message and never the
        // scheme message.
        return when {
            url.isBlank() -> "Server URL is required"
            !url.startsWith("http://") && !url.startsWith("https://") -> 
                "Server URL must start with http:// or https://"
            else -> null
        }
    }
    
    fun validateUsername(username: String): String? {
        return if (username.isBlank()) "Username is required" else null
    }
    
    fun validatePassword(password: String): String? {
        return if (password.isBlank()) "Password is required" else null
    }
}
