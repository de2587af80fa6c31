/*
 * An EmbyApiException subtype whose constructor requires both a message and an underlying cause.
 */
package top.bravelix.app.iplay.api.emby

class EmbyNetworkException(message: String, cause: Throwable) :
  EmbyApiException(message, cause)
