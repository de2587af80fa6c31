/*
 * Runs a query the caller built, caches each result by id in mediaMap, then gives the same list to
 * the completion.
 */
package top.bravelix.app.iplay.store

import java.util.function.Consumer
import top.bravelix.app.iplay.model.MediaModel

internal suspend fun loadItems(
    query: Map<String, String>,
    store: SiteStore,
    completion: Consumer<in List<MediaModel>>?
) {
    store.api?.getMedias(query)?.let {
        it.forEach { media ->
            store.dataSource?.mediaMap?.put(media.id, media)
        }
        completion?.accept(it)
    }
}
