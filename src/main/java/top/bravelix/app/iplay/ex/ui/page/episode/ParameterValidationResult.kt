package top.bravelix.app.iplay.ex.ui.page.episode

/**
 * Data class for parameter validation results.
 */
private data class ParameterValidationResult(
    val isValid: Boolean,
    val errorMessage: String = ""
)
