/*
 * Shows four ways to reach the Emby API: through EmbyApiFactory with callbacks, through
 * EmbyApiRepository inside a coroutine, through login, which hands back a site, and by passing a
 * raw query map to getMedias. Each example only prints its results.
 */
package top.bravelix.app.iplay.api.emby

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import top.bravelix.app.iplay.model.SiteModel

/**
 * EmbyApi 集成示例
 */
class EmbyApiIntegrationExample {

    /**
     * 示例 1: 使用 EmbyApiFactory 创建 API 实例
     */
    fun exampleUsingFactory(site: SiteModel) {
        val api = EmbyApiFactory.create(site)

        api.getAlbums { albums ->
            // 处理专辑列表
            if (albums != null) {
                println("Found ${albums.size} albums")
            }
        }
    }

    /**
     * 示例 2: 直接使用 EmbyApiRepository
     */
    fun exampleUsingRepositoryDirectly(site: SiteModel) {
        val api = EmbyRetrofitConfig.createEmbyApiService(site.endpoint.baseUrl)
        val repository = EmbyApiRepository(api).apply {
            this.siteModel = site
        }

        // 使用协程
        CoroutineScope(Dispatchers.IO).launch {
            // Only EmbyApiException is caught here, so any other exception thrown by getAlbums
            // escapes the launched coroutine.
            try {
                val albums = repository.getAlbums()
                println("Found ${albums.size} albums")
            } catch (e: EmbyApiException) {
                println("API error: ${e.message}")
            }
        }
    }

    /**
     * 示例 3: 登录并获取站点信息
     */
    fun exampleLogin(server: String, username: String, password: String) {
        // The callback receives Any, so the SiteModel type check decides between building an API
        // for the site and reporting failure.
        EmbyApi.login(server, username, password) { site: Any ->
            if (site is SiteModel) {
                val api = EmbyApiFactory.create(site)

                api.getRecommendations { recommendations ->
                    println("Got recommendations: $recommendations")
                }
            } else {
                println("Login failed")
            }
        }
    }

    /**
     * 示例 4: 从旧代码迁移到新代码
     */
    fun exampleMigrationFromOldCode(site: SiteModel) {
        val api = EmbyApiFactory.create(site)
        // medias may be null, so the size is read through a safe call and prints "null" in that
        // case.
        api.getMedias(mapOf("ParentId" to "123")) { medias ->
            println("Found ${medias?.size} medias")
        }
    }
}
