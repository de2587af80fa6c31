/*
 * Sends the same default query as the media listing to the count endpoint and returns only the
 * total record count.
 */
package top.bravelix.app.iplay.api.jellyfin

public suspend fun JellyfinApiRepository.getMediasCount(query: Map<String, String>, userId: String, token: String): Int {
    val defaultQuery = mapOf(
        "Recursive" to "true",
        "ImageTypeLimit" to "1",
        "EnableImageTypes" to "Primary,Backdrop,Thumb",
        "MediaTypes" to "",
        "Fields" to "BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate"
    )
    // Caller entries replace any default with the same key.
    val query = defaultQuery + query
    val response = apiService.getMediasCount(userId, token, query)
    return response.totalRecordCount
}
