/*
 * Starts one async request per remaining page index on the given scope, then awaits them in index
 * order and appends each page's items to the caller's list.
 */
package top.bravelix.app.iplay.api.jellyfin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import top.bravelix.app.iplay.api.emby.EmbyMediaModel

internal suspend fun JellyfinApiRepository.fetchRemainingPages(
    scope: CoroutineScope,
    totalPages: Int,
    params: Map<String, String>,
    pageSize: Int,
    userId: String,
    token: String,
    allItems: MutableList<EmbyMediaModel>
) {
    val jobs = (1 until totalPages).map { pageIndex ->
        scope.async {
            fetchMediaPage(params, pageIndex, pageSize, userId, token)
        }
    }
    // Awaiting in index order keeps pages in sequence; a page that comes back null is skipped
    // without notice.
    jobs.forEach { job ->
        val result = job.await()
        if (result != null) {
            allItems.addAll(result.items)
        }
    }
}
