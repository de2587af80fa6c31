/*
 * Loads every favorite item of the given type in pages and then hands back the merged list. A
 * one-item request first gets the total count. That count and the api's page size give the start
 * index of each page, and loadFavoritePages fetches and stores those pages. A missing count gives
 * the completion an empty list at once.
 */
package top.bravelix.app.iplay.store

import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import top.bravelix.app.iplay.model.MediaModel

internal suspend fun CoroutineScope.loadAllFavoriteMedias(
    typeName: String,
    store: SiteStore,
    completion: Consumer<in List<MediaModel>>?,
    key: String
) {
    // A one-item request is only used to learn the total count
    val query = mapOf(
        "SortBy" to "SortName",
        "Filters" to "IsFavorite",
        "IncludeItemTypes" to typeName,
        "StartIndex" to "0",
        "Limit" to "1"
    )
    val count = store.api?.getMediasCount(query)
    if (count == null) {
        completion?.accept(emptyList())
        return
    }
    val pageSize = store.api?.preferedPageSize() ?: 64
    // With count 130 and pageSize 64 this gives starts 0, 64 and 128, so three pages; count 0
    // gives no pages. step needs a positive page size.
    val indices = (0 until count) step pageSize
    // coroutineScope returns only after every page request started inside it has finished.
    coroutineScope {
        loadFavoritePages(indices, store, key, completion, query, pageSize)
    }
}
