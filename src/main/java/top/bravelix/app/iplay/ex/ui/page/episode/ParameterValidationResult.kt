package top.bravelix.app.iplay.ex.ui.page.episode

/**
 * Data class for parameter validation results.
 */
internal data class ParameterValidationResult(
    val isValid: Boolean,
    val errorMessage: String = ""
)
