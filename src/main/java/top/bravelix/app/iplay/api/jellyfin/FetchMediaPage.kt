package top.bravelix.app.iplay.api.jellyfin

import top.bravelix.app.iplay.api.emby.EmbyMediaModel
import top.bravelix.app.iplay.api.emby.EmbyPageableModel

// A page that fails to load yields null and is skipped by the caller.
internal suspend fun JellyfinApiRepository.fetchMediaPage(
    params: Map<String, String>,
    pageIndex: Int,
    pageSize: Int,
    userId: String,
    token: String
): EmbyPageableModel<EmbyMediaModel>? {
    // Copied so concurrent page requests never share one mutable map.
    val requestParams = params.toMutableMap()
    // StartIndex is an item offset, not a page number: page 3 at 50 per page starts at item 150.
    requestParams["StartIndex"] = (pageIndex * pageSize).toString()
    return try {
        apiService.getMedias(userId, token, requestParams)
    } catch (e: Exception) {
        null
    }
}
