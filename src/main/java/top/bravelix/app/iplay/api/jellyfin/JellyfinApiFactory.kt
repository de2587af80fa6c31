package top.bravelix.app.iplay.api.jellyfin

import top.bravelix.app.iplay.common.api.IDataSourceApi
import top.bravelix.app.iplay.model.SiteModel

/**
 * Jellyfin API 工厂类
 * 用于创建和管理 Jellyfin API 实例
 */
object JellyfinApiFactory {

    /**
     * 创建 JellyfinApiAdapter 实例
     * @param siteModel 站点模型
     * @return Jellyfin API 适配器实例
     */
    fun createJellyfinApi(siteModel: SiteModel): IDataSourceApi = run {
        // A missing endpoint throws here, synchronously, not through a callback.
        val endpoint = siteModel.endpoint
            ?: throw IllegalArgumentException("Site endpoint is required")
        val baseUrl = endpoint.baseUrl

        // A null baseUrl throws NullPointerException.
        val apiService = JellyfinRetrofitConfig.createJellyfinApiService(baseUrl!!)
        val repository = JellyfinApiRepository(apiService).apply { setSiteModel(siteModel) }
        val adapter = JellyfinApiAdapter(repository)
        // This also forwards to the repository, so both hold this site.
        adapter.setSiteModel(siteModel)
        adapter
    }

    /**
     * 创建 JellyfinApiRepository 实例
     * @param siteModel 站点模型
     * @return Jellyfin API Repository 实例
     */
    fun createJellyfinRepository(siteModel: SiteModel): JellyfinApiRepository = run {
        val endpoint = siteModel.endpoint
            ?: throw IllegalArgumentException("Site endpoint is required")
        val baseUrl = endpoint.baseUrl

        // Same construction as createJellyfinApi, without the adapter.
        val apiService = JellyfinRetrofitConfig.createJellyfinApiService(baseUrl!!)
        JellyfinApiRepository(apiService).apply { setSiteModel(siteModel) }
    }
}
