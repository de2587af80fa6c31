/*
 * Fetches all pages of a favorites query at once and joins them in start-index order. A copy of
 * the joined list is stored under key in albumMedias, and then the list goes to the completion.
 */
package top.bravelix.app.iplay.store

import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import top.bravelix.app.iplay.model.MediaModel
import kotlin.ranges.IntProgression

internal suspend fun CoroutineScope.loadFavoritePages(
    indices: IntProgression,
    store: SiteStore,
    key: String,
    completion: Consumer<in List<MediaModel>>?,
    query: Map<String, String>,
    pageSize: Int
) {
    // One request per page, run concurrently and merged in page order
    val results = indices.map {
        // Each async request reads one page of pageSize items starting at index it.
        async { loadFavoriteItems(query, store, pageSize, it) }
    }
    // awaitAll keeps the order of the list of requests. If any page fails, it throws before
    // anything is stored or reported.
    val flat = results.awaitAll().flatten()
    // This replaces any earlier list stored under the same key.
    store.dataSource?.let { it.albumMedias[key] = CopyOnWriteArrayList(flat) }
    completion?.accept(flat)
}
