/*
 * Returns only the server's total count for a query, using the same default parameters as
 * loadAllMedias, with the caller's query overriding them.
 */
package top.bravelix.app.iplay.api.emby

suspend fun EmbyApiRepository.loadMediasCount(
    userId: String,
    token: String,
    query: Map<String, String>
): Int {
    val params = mapOf(
        "Recursive" to "true",
        "ImageTypeLimit" to "1",
        "EnableImageTypes" to "Primary,Backdrop,Thumb",
        "MediaTypes" to "",
        "Fields" to "BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate"
    ).toMutableMap()
    params.putAll(query)
    return apiService.getMediasCount(userId, token, params).totalRecordCount
}
