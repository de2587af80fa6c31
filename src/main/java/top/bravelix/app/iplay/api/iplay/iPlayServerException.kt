package top.bravelix.app.iplay.api.iplay

/**
 * The server answered with an error status, either over HTTP or in the envelope's code.
 */
class iPlayServerException(
    val statusCode: Int,
    message: String,
) : iPlayApiException(message)
