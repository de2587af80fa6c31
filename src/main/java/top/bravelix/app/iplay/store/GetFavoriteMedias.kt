/*
 * Fetches up to 128 favorites of one media type in a single request, sorted by name. Each result
 * is cached in the data source's mediaMap by id before a mutable copy goes to the completion.
 */
package top.bravelix.app.iplay.store

import java.util.function.Consumer
import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.model.MediaModel

internal suspend fun loadFavoriteMedias(
    type: MediaType,
    store: SiteStore,
    completion: Consumer<MutableList<MediaModel>?>?
) {
    val typeName = when (type) {
        // Series favorites take in seasons as well.
        MediaType.Series -> "Series,Season"
        MediaType.Movie -> "Movie"
        MediaType.Episode -> "Episode"
        else -> ""
    }
    val query = mapOf(
        "SortBy" to "SortName",
        "Filters" to "IsFavorite",
        "IncludeItemTypes" to typeName,
        "StartIndex" to "0",
        "Limit" to "128",
    )
    // When there is no api or no result, the completion is never called.
    store.api?.getMedias(query)?.let {
        it.forEach { media ->
            store.dataSource?.mediaMap?.put(media.id, media)
        }
        completion?.accept(it.toMutableList())
    }
}
