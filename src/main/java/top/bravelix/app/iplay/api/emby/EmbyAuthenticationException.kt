/*
 * Authentication failure type thrown by safeApiCall and by both validators.
 */
package top.bravelix.app.iplay.api.emby

class EmbyAuthenticationException(message: String) : EmbyApiException(message)
