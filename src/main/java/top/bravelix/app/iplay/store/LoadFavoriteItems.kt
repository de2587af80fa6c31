package top.bravelix.app.iplay.store

import top.bravelix.app.iplay.model.MediaModel

/**
 * One page of favourites starting at start; the items are cached by id. A null answer gives an
 * empty page.
 */
internal suspend fun loadFavoriteItems(
    query: Map<String, String>,
    store: SiteStore,
    pageSize: Int,
    start: Int
): List<MediaModel> {
    val page = HashMap(query)
    page["Limit"] = pageSize.toString()
    page["StartIndex"] = start.toString()
    val medias = store.api?.getMedias(page) ?: return emptyList()
    medias.forEach { store.dataSource?.mediaMap?.put(it.id, it) }
    return medias
}
