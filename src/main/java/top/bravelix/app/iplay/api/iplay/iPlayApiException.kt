package top.bravelix.app.iplay.api.iplay

/**
 * iPlay API exception base class
 * Provides common exception handling for all iPlay API operations
 */
sealed class iPlayApiException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
