/*
 * Wraps Retrofit calls so that failures surface as Emby-specific exceptions, and adds checks that
 * reject a null or blank token or user id with EmbyAuthenticationException.
 */
package top.bravelix.app.iplay.api.emby

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

suspend fun <T> safeApiCall(apiCall: suspend () -> T): T {
    return try {
        apiCall()
    } catch (e: IOException) {
        // Socket timeouts are separated from other I/O errors; the remaining I/O errors keep the
        // original exception as their cause.
        when (e) {
            is SocketTimeoutException -> throw EmbyTimeoutException("Request timed out: ${e.message}")
            else -> throw EmbyNetworkException("Network error occurred: ${e.message}", e)
        }
    } catch (e: TimeoutException) {
        throw EmbyTimeoutException("Request timed out: ${e.message}")
    } catch (e: HttpException) {
        // 401 and 403 become authentication errors that carry no status code. 404 is matched
        // before the 400..499 range so it gets its own message; for example, 418 falls to "Client
        // error" and 302 to the generic branch.
        when (e.code()) {
            401 -> throw EmbyAuthenticationException("Authentication failed: Invalid credentials or expired token")
            403 -> throw EmbyAuthenticationException("Access forbidden: Insufficient permissions")
            404 -> throw EmbyServerException(e.code(), "Resource not found: ${e.message()}")
            in 400..499 -> throw EmbyServerException(e.code(), "Client error: ${e.message()}")
            in 500..599 -> throw EmbyServerException(e.code(), "Server error: ${e.message()}")
            else -> throw EmbyServerException(e.code(), "HTTP error ${e.code()}: ${e.message()}")
        }
    } catch (e: EmbyApiException) {
        // Re-throw our custom exceptions as-is
        throw e
    } catch (e: CancellationException) {
        // Rethrown unchanged so that coroutine cancellation still propagates instead of being
        // wrapped by the Exception branch below.
        throw e
    } catch (e: Exception) {
        // Catch any other unexpected exceptions
        throw EmbyNetworkException("Unexpected error occurred: ${e.message}", e)
    }
}

/**
 * Validate authentication token before making API calls
 */
@Throws(EmbyAuthenticationException::class)
fun validateAuthToken(token: String?) {
    // isNullOrBlank also rejects whitespace-only values such as "  ".
    if (token.isNullOrBlank()) {
        throw EmbyAuthenticationException("Access token is required but not provided")
    }
}

/**
 * Validate user ID before making API calls
 */
@Throws(EmbyAuthenticationException::class)
fun validateUserId(userId: String?) {
    if (userId.isNullOrBlank()) {
        throw EmbyAuthenticationException("User ID is required but not provided")
    }
}
