/*
 * Suspends until the deferred list of string maps completes, then returns that list.
 */
package top.bravelix.app.iplay.api.pagesource

import kotlinx.coroutines.CompletableDeferred

private suspend fun awaitCookies(result: CompletableDeferred<List<Map<String, String>>>): List<Map<String, String>> {
    return result.await()
}
