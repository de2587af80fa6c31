/*
 * Gathers every item matching a media query: it reads the first page, works out the page count
 * from its total, fetches the other pages concurrently, and then trims names and builds image data
 * for each item.
 */
package top.bravelix.app.iplay.api.jellyfin

import kotlinx.coroutines.coroutineScope
import top.bravelix.app.iplay.api.emby.EmbyMediaModel
import top.bravelix.app.iplay.model.ImageType

// Loads the first page, then fetches all remaining pages concurrently.
suspend fun JellyfinApiRepository.getAllMedias(query: Map<String, String>, userId: String, token: String, baseUrl: String): List<EmbyMediaModel> {
    val defaultQuery = mapOf(
        "Recursive" to "true",
        "Limit" to JellyfinApiRepository.PAGE_SIZE.toString(),
        "ImageTypeLimit" to "1",
        "EnableImageTypes" to "Primary,Backdrop,Thumb",
        "MediaTypes" to "",
        "Fields" to "BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate"
    )
    // Caller keys override the defaults, so a caller-supplied Limit changes the page size.
    val mergedQuery = defaultQuery.toMutableMap().also { it.putAll(query) }
    val response = apiService.getMedias(userId, token, mergedQuery)
    val totalRecordCount = response.totalRecordCount
    val allItems = response.items.toMutableList()
    // The page size is read back from the merged query and falls back to PAGE_SIZE if Limit is not
    // an integer.
    val pageSize = mergedQuery["Limit"]?.toIntOrNull() ?: JellyfinApiRepository.PAGE_SIZE
    // With 250 records and a page size of 100, ceil(2.5) gives 3 pages, so pages 1 and 2 are still
    // fetched.
    val totalPages = kotlin.math.ceil(totalRecordCount / pageSize.toDouble()).toInt()

    if (totalPages > 1) {
        // coroutineScope returns only after every page request has finished; a failure on the
        // first request is not caught here.
        coroutineScope {
            allItems.let { items ->
                fetchRemainingPages(
                    scope = this,
                    totalPages = totalPages,
                    params = mergedQuery,
                    pageSize = pageSize,
                    userId = userId,
                    token = token,
                    allItems = items
                )
            }
        }
    }

    // Runs after all pages are merged; pages that failed to load leave gaps.
    allItems.forEach {
        it.name = it.name?.trim()
        it.buildImage(baseUrl, ImageType.Jellyfin)
    }
    return allItems
}
