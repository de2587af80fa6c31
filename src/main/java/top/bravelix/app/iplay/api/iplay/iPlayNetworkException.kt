/*
 * An iPlayApiException subtype keeping a message and an optional cause.
 */
package top.bravelix.app.iplay.api.iplay

class iPlayNetworkException(
    message: String,
    cause: Throwable? = null,
) : iPlayApiException(message, cause)
