/*
 * Marks an Emby API call that timed out; carries only a message.
 */
package top.bravelix.app.iplay.api.emby

class EmbyTimeoutException(
    message: String
) : EmbyApiException(message)
