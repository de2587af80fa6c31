package top.bravelix.app.iplay.api.emby

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import top.bravelix.app.iplay.model.SiteModel

/**
 * EmbyApi 工厂类
 *
 * 用于创建 Retrofit-based EmbyApi 实例
 */
object EmbyApiFactory {

    /**
     * 创建 EmbyApi 实例
     *
     * @param site 站点配置
     * @return EmbyApi 实例
     */
    fun create(site: SiteModel): EmbyApi {
        // Fails fast if either the endpoint or its baseUrl is null.
        val baseUrl = site.endpoint?.baseUrl
            ?: throw IllegalArgumentException("Site endpoint is required")

        val api = EmbyRetrofitConfig.createEmbyApiService(baseUrl)
        // Repository, adapter and api each hold the same site.
        val repository = EmbyApiRepository(api).apply {
            this.siteModel = site
        }
        val apiAdapter = EmbyApiAdapter(
            repository = repository,
            coroutineScope = CoroutineScope(Dispatchers.IO)
        ).apply {
            setSiteModel(site)
        }

        return EmbyApi(apiAdapter).apply {
            setSite(site)
        }
    }

    /**
     * 创建空的 EmbyApi 实例
     *
     * @return EmbyApi 实例
     */
    fun createEmpty(): EmbyApi {
        return EmbyApi()
    }
}
