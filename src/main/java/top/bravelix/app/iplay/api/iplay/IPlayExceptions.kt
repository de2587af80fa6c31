/*
 * Wraps a suspending call so that its failures surface as iPlay exception types, while a
 * successful result passes through unchanged.
 */
package top.bravelix.app.iplay.api.iplay

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

/**
 * Runs an iPlay API call and maps its failures to iPlay exceptions.
 */
suspend fun <T> safeApiCall(apiCall: suspend () -> T): T {
    return try {
        apiCall()
    } catch (e: IOException) {
        throw iPlayNetworkException(
            message = "iPlay network error occurred",
            cause = e
        )
    } catch (e: HttpException) {
        // A 401 becomes an authentication error without the cause, any code from 500 to 599 keeps
        // its status, and others such as 404 become a generic error carrying the code and message.
        when (e.code()) {
            401 -> throw iPlayAuthenticationException(
                message = "iPlay authentication failed"
            )
            in 500..599 -> throw iPlayServerException(
                message = "iPlay server error: ${e.message()}",
                statusCode = e.code()
            )
            else -> throw iPlayGenericException(
                message = "iPlay HTTP error: ${e.code()} ${e.message()}"
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown untouched, ahead of the catch-all below, which would otherwise
        // wrap it.
        throw e
    } catch (e: Exception) {
        throw iPlayGenericException(
            message = "Unexpected iPlay error occurred",
            cause = e
        )
    }
}
