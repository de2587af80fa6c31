package top.bravelix.app.iplay.api.iplay

/**
 * Authentication exception for iPlay API
 */
class iPlayAuthenticationException(
    message: String,
    cause: Throwable? = null
) : iPlayApiException(message, cause)
