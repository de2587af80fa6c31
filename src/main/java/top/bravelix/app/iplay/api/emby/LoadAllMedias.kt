/*
 * Collects every item matching a query from the media endpoint by fetching the first page, then
 * fetching any remaining pages concurrently and appending them in page order. Default parameters
 * are merged first, so any key in the caller's query overrides them. Each collected item then has
 * its name trimmed and its images built against baseUrl.
 */
package top.bravelix.app.iplay.api.emby

import kotlin.math.ceil
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun EmbyApiRepository.loadAllMedias(
    userId: String,
    token: String,
    baseUrl: String,
    query: Map<String, String>
): List<EmbyMediaModel> {
    val params = mapOf(
        "Recursive" to "true",
        "ImageTypeLimit" to "1",
        "EnableImageTypes" to "Primary,Backdrop,Thumb",
        "MediaTypes" to "",
        "Fields" to "BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate"
    ).toMutableMap()
    params.putAll(query)
    val response = apiService.getMedias(userId, token, params)
    val totalRecordCount = response.totalRecordCount
    val allItems = response.items.toMutableList()

    // Page size is the caller's "Limit" if it parses, else the first page's item count, raised to
    // at least 1 to avoid dividing by zero; e.g. 95 records with Limit 20 gives 5 pages.
    val pageSize = params["Limit"]?.toIntOrNull() ?: allItems.size.coerceAtLeast(1)
    val totalPages = ceil(totalRecordCount.toDouble() / pageSize.toDouble()).toInt()
    
    if (totalPages > 1) {
        coroutineScope {
            // Page 0 is already in allItems, so only pages 1 onward are requested, e.g. StartIndex
            // 20, 40, 60, 80.
            val deferredList = (1 until totalPages).map { index ->
                async {
                    val pageQuery = params.toMutableMap()
                    pageQuery["StartIndex"] = (index * pageSize).toString()
                    try {
                        apiService.getMedias(userId, token, pageQuery)
                    } catch (e: Exception) {
                        null
                    }
                }
            }
            // Pages are awaited in order so items keep their server order
            deferredList.forEach { deferred ->
                val result = deferred.await()
                if (result != null) {
                    allItems.addAll(result.items)
                }
            }
        }
    }
    
    allItems.forEach { model ->
        model.name = model.name?.trim()
        model.buildImage(baseUrl)
    }
    return allItems
}
