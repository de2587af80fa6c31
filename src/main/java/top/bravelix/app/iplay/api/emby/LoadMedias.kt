/*
 * Fetches a single response of movies, series and episodes with no paging, trims names, builds
 * image URLs against baseUrl, then converts each item to MediaModel.
 */
package top.bravelix.app.iplay.api.emby

import top.bravelix.app.iplay.model.MediaModel

suspend fun EmbyApiRepository.loadMedias(
    userId: String,
    token: String,
    baseUrl: String,
    query: Map<String, String>
): List<MediaModel> {
    val params = mutableMapOf(
        "Recursive" to "true",
        "ImageTypeLimit" to "1",
        "EnableImageTypes" to "Primary,Backdrop,Thumb",
        "IncludeItemTypes" to "Series,Movie,Episode",
        "Fields" to "BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate"
    )
    // Caller keys override the defaults, including IncludeItemTypes.
    params.putAll(query)
    
    val result = apiService.getMedias(userId, token, params)
    result.items.forEach { model ->
        model.name = model.name?.trim()
        model.buildImage(baseUrl)
    }
    return result.items.map { it.toMediaModel() }
}
