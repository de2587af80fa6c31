/*
 * Suspends until the given deferred is completed, then returns its string.
 */
package top.bravelix.app.iplay.api.pagesource

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitCallResult(result: CompletableDeferred<String>): String {
    return result.await()
}
