package top.bravelix.app.iplay.ex.ui.page.episode

/**
 * Result of navigation parameter validation.
 */
sealed class NavigationValidationResult {
    /**
     * This is a single shared instance, so it carries no details.
     */
    object Valid : NavigationValidationResult()
    /**
     * reason describes why the parameters were rejected.
     */
    data class Invalid(val reason: String) : NavigationValidationResult()
}
