/*
 * Carries an error message and an optional cause as an iPlayApiException.
 */
package top.bravelix.app.iplay.api.iplay

class iPlayGenericException(message: String, cause: Throwable? = null)
    : iPlayApiException(message, cause)
