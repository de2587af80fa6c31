/*
 * Groups the failures an Emby API call can report into a sealed hierarchy, so a when over
 * EmbyApiException can cover every case. Each subtype builds its message from its own data, and
 * falls back to a fixed text when the cause has no message.
 */
package top.bravelix.app.iplay.api.emby

sealed class EmbyApiException(
    message: String?,
    cause: Throwable? = null
) : Exception(message, cause) {

    /**
     * HTTP 错误
     */
    data class HttpError(
        val code: Int,
        val httpMessage: String? = null,
        val errorBody: String? = null
    ) : EmbyApiException(buildString {
        /**
         * Example: code 404 with httpMessage "Not Found" and no body gives "HTTP 404: Not Found";
         * a null part is left out together with its separator.
         */
        append("HTTP ").append(code)
        if (httpMessage != null) {
            append(": ").append(httpMessage)
        }
        if (errorBody != null) {
            append(" - ").append(errorBody)
        }
    })

    /**
     * 网络错误
     */
    data class NetworkError(
        override val cause: Throwable?
    ) : EmbyApiException("Network error: ${cause?.message ?: "Unknown network error"}", cause)

    /**
     * 反序列化错误
     */
    data class DeserializationError(
        override val cause: Throwable?
    ) : EmbyApiException("Deserialization error: ${cause?.message ?: "Failed to parse response"}", cause)

    /**
     * 未知错误
     */
    data class UnknownError(
        override val cause: Throwable?
    ) : EmbyApiException("Unknown error: ${cause?.message ?: "An unknown error occurred"}", cause)

    /**
     * API 返回空响应
     */
    object EmptyResponse : EmbyApiException("API returned null response body")
}
