/*
 * Searches series, movies and episodes by keyword and returns up to 128 results, sorted by name.
 * Unlike the other loaders, it does not cache results in mediaMap.
 */
package top.bravelix.app.iplay.store

import java.util.function.Consumer
import top.bravelix.app.iplay.model.MediaModel

internal suspend fun loadSearch(
    keyword: String,
    store: SiteStore,
    completion: Consumer<List<MediaModel>>?
) {
    val query = mapOf(
        "SortBy" to "SortName",
        "IncludeItemTypes" to "Series,Movie,Episode",
        "Limit" to "128",
        "GroupProgramsBySeries" to "true",
        "StartIndex" to "0",
        "SearchTerm" to keyword,
    )
    // A null api or null result means the completion is never called.
    store.api?.getMedias(query)?.let {
        completion?.accept(it)
    }
}
