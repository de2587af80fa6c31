package top.bravelix.app.iplay.api.emby

/**
 * Carries a numeric code along with the message passed to EmbyApiException.
 */
class EmbyServerException(val code: Int, message: String) : EmbyApiException(message)
