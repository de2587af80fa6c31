/*
 * Shows how callers reach a media server through the shared data-source interfaces. The factory
 * builds a suspend API either from a chosen platform type or by detecting the type from the URL,
 * and the adapter wraps that API for callback-style use. Most methods catch exceptions themselves,
 * print the message and return an empty list or false instead of throwing. The one coroutine scope
 * is used only by the Android-style example.
 */
package top.bravelix.app.iplay.common.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import top.bravelix.app.iplay.api.emby.EmbyApiRepository
import top.bravelix.app.iplay.api.iplay.iPlayApiRepository
import top.bravelix.app.iplay.api.jellyfin.JellyfinApiRepository
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel

/**
 * DataSource API使用示例
 * 演示现代化接口的使用方式
 */
class DataSourceApiExample {

    /**
     * Runs work on the IO dispatcher; only exampleAndroidUsage launches into this scope.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * 示例：使用新的现代化API
     */
    suspend fun loadAlbumsModern(serverUrl: String, username: String, password: String): List<AlbumModel> {
        // Every failure, including an undetectable URL, ends up here, so an empty list can mean
        // either an error or no albums.
        try {
            // 使用工厂创建API，自动检测类型
            val api = DataSourceApiFactory.createAutoDetectApi(serverUrl)
                ?: throw IllegalArgumentException("Cannot detect API type from URL: $serverUrl")

            // 如果需要认证，先设置站点信息
            when (api) {
                is EmbyApiRepository -> api.siteModel = api.login(serverUrl, username, password)
                is JellyfinApiRepository -> api.siteModel = api.login(serverUrl, username, password)
                is iPlayApiRepository -> api.siteModel =
                    iPlayApiRepository.login(serverUrl, username, password)
            }

            // 调用API方法 - 所有平台都返回相同的类型
            return api.getAlbums()

        } catch (e: Exception) {
            println("Failed to load albums: ${e.message}")
            return emptyList()
        }
    }

    /**
     * 使用适配器以回调方式调用挂起API
     */
    fun loadAlbumsWithAdapter(serverUrl: String) {
        // The platform is fixed to Emby here, so the URL is not inspected to choose the type.
        val api = DataSourceApiFactory.createSuspendApi(DataSourceApiFactory.ApiType.EMBY, serverUrl)
        // The adapter turns the suspend calls into callback calls, so this method itself does not
        // need to suspend.
        val adapter = DataSourceApiAdapter.create(api)

        // The result arrives in the lambda rather than as a return value, so this method returns
        // before the albums are counted.
        adapter.getAlbums { albums ->
            println("Loaded ${albums.size} albums")
        }
    }

    /**
     * 批量操作示例：获取多个媒体详情
     */
    suspend fun loadMediaDetails(api: IDataSourceApiSuspend, mediaIds: List<String>): List<MediaModel> {
        // Results keep the order of mediaIds but leave out any ID whose lookup failed.
        val results = mutableListOf<MediaModel>()

        for (id in mediaIds) {
            // Each ID has its own try, so one failure does not stop the loop: for IDs [a, b, c]
            // where b throws, the result is [a, c].
            try {
                val media = api.getDetail(id)
                results.add(media)
            } catch (e: Exception) {
                println("Failed to load media $id: ${e.message}")
            }
        }

        return results
    }

    /**
     * 搜索示例：带过滤条件的媒体搜索
     */
    suspend fun searchMedia(api: IDataSourceApiSuspend, searchTerm: String, pageSize: Int = 50): List<MediaModel> {
        return try {
            // Asks only for the first page, starting at index 0 with at most pageSize items (50 by
            // default), and searches recursively.
            api.getMedias(
                mapOf(
                    "SearchTerm" to searchTerm,
                    "StartIndex" to "0",
                    "Limit" to pageSize.toString(),
                    "Recursive" to "true"
                )
            )
        } catch (e: Exception) {
            println("Search failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * 收藏操作示例
     */
    suspend fun toggleFavorite(api: IDataSourceApiSuspend, mediaId: String): Boolean {
        return try {
            val media = api.getDetail(mediaId)
            // A media item with no userData counts as not a favorite, so the toggle will set it.
            val isCurrentlyFavorite = media.userData?.isFavorite ?: false
            api.markFavorite(mediaId, !isCurrentlyFavorite)
            // Returns the new favorite state; the catch also returns false, so false can mean
            // either "now unfavorited" or "failed".
            !isCurrentlyFavorite
        } catch (e: Exception) {
            println("Failed to toggle favorite for $mediaId: ${e.message}")
            false
        }
    }

    /**
     * Android示例：使用kotlin协程
     */
    fun exampleAndroidUsage() {
        // The albums call runs before the recommendations call, and an exception from either skips
        // the success message.
        coroutineScope.launch {
            try {
                val api = DataSourceApiFactory.createSuspendApi(DataSourceApiFactory.ApiType.JELLYFIN, "https://jellyfin.example.com")

                // 获取专辑列表
                val albums = api.getAlbums()

                // 获取推荐
                val recommendations = api.getRecommendations()

                // 在主线程中输出结果
                launch(Dispatchers.Main) {
                    // Printed from a child coroutine on the Main dispatcher, so the output does
                    // not happen on the IO thread.
                    println("Loaded ${albums.size} albums and ${recommendations.size} recommendations")
                }

            } catch (e: Exception) {
                // Errors are reported on the Main dispatcher too, matching the success path.
                launch(Dispatchers.Main) {
                    println("Error: ${e.message}")
                }
            }
        }
    }

    /**
     * 工厂使用示例
     */
    suspend fun demonstrateFactoryUsage() {
        // 创建Emby API
        val embyApi = DataSourceApiFactory.createSuspendApi(DataSourceApiFactory.ApiType.EMBY, "https://emby.example.com")

        // 创建Jellyfin API
        val jellyfinApi = DataSourceApiFactory.createSuspendApi(DataSourceApiFactory.ApiType.JELLYFIN, "https://jellyfin.example.com")

        // 创建iPlay API
        val iPlayApi = DataSourceApiFactory.createSuspendApi(DataSourceApiFactory.ApiType.IPLAY, "https://iplay.example.com")

        // 所有API都实现相同的接口，可以使用相同的方式调用
        val apis = listOf(embyApi, jellyfinApi, iPlayApi)

        // Each API is tried on its own, so a failing server does not stop the others from being
        // queried.
        apis.forEach { api ->
            try {
                val albums = api.getAlbums()
                // The class name comes from the runtime type that the factory returned.
                println("API ${api::class.simpleName} returned ${albums.size} albums")
            } catch (e: Exception) {
                println("API ${api::class.simpleName} failed: ${e.message}")
            }
        }
    }
}
