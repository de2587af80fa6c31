package top.bravelix.app.iplay.store

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import top.bravelix.app.iplay.model.MediaModel

/**
 * The latest items of each album, fetched in parallel and cached like getAlbumLatestMedias does. An
 * album whose request fails maps to null; the store is saved once at the end.
 */
internal suspend fun loadAlbumsLatestMedias(
    ids: List<String?>,
    completion: Consumer<Map<String?, List<MediaModel>?>?>?,
    store: SiteStore
) {
    val result = coroutineScope {
        ids.map { id ->
            async {
                id to id?.let {
                    runCatching { store.api?.getAlbumLatestMedias(it) }
                        .onFailure { e -> store.log.warn("latest medias of {} failed", id, e) }
                        .getOrNull()
                }
            }
        }.awaitAll()
    }
    val dataSource = store.dataSource
    if (dataSource != null) {
        if (dataSource.mediaMap == null) dataSource.mediaMap = ConcurrentHashMap()
        if (dataSource.albumMedias == null) dataSource.albumMedias = ConcurrentHashMap()
        result.forEach { (id, medias) ->
            if (id == null || medias == null) return@forEach
            medias.forEach { dataSource.mediaMap[it.id] = it }
            dataSource.albumMedias[id] = CopyOnWriteArrayList(medias)
        }
        store.save()
    }
    completion?.accept(LinkedHashMap(result.toMap()))
}
