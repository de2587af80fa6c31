/*
 * Runs a single media query with default fields and image settings, builds each returned item's
 * images against baseUrl, and converts the items to MediaModel.
 */
package top.bravelix.app.iplay.api.jellyfin

import top.bravelix.app.iplay.model.ImageType
import top.bravelix.app.iplay.model.MediaModel

public suspend fun JellyfinApiRepository.getMedias(query: Map<String, String>, userId: String, token: String, baseUrl: String): List<MediaModel> {
    val defaultQuery = mapOf(
        "Recursive" to "true",
        "ImageTypeLimit" to "1",
        "EnableImageTypes" to "Primary,Backdrop,Thumb",
        "MediaTypes" to "",
        "Fields" to "BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate"
    )
    // Map plus keeps the right side on duplicate keys, so caller values override defaults; no
    // Limit is set here.
    val query = defaultQuery + query
    val response = apiService.getMedias(userId, token, query)
    response.items.let {
        it.forEach { item -> item.buildImage(baseUrl, ImageType.Jellyfin) }
    }
    return response.items.map { it.toMediaModel() }
}
