package top.bravelix.app.iplay.common.api

import top.bravelix.app.iplay.api.emby.EmbyApiRepository
import top.bravelix.app.iplay.api.emby.EmbyRetrofitConfig
import top.bravelix.app.iplay.api.iplay.iPlayApiRepository
import top.bravelix.app.iplay.api.jellyfin.JellyfinApiRepository
import top.bravelix.app.iplay.api.jellyfin.JellyfinRetrofitConfig
import top.bravelix.app.iplay.api.iplay.iPlayRetrofitConfig
import top.bravelix.app.iplay.model.SiteModel

/**
 * Makes the suspend API for a kind of site at a base URL, logged in as the site's user.
 */
object DataSourceApiFactory {

    enum class ApiType {
        EMBY,
        JELLYFIN,
        IPLAY,
        PAGE_SOURCE
    }

    @JvmStatic
    @JvmOverloads
    fun createSuspendApi(type: ApiType, baseUrl: String, site: SiteModel? = null): IDataSourceApiSuspend {
        val api: IDataSourceApiSuspend = when (type) {
            ApiType.EMBY -> EmbyApiRepository(EmbyRetrofitConfig.createEmbyApiService(baseUrl))
            ApiType.JELLYFIN -> JellyfinApiRepository(JellyfinRetrofitConfig.createJellyfinApiService(baseUrl))
            ApiType.IPLAY -> iPlayApiRepository(iPlayRetrofitConfig.createiPlayApiService(baseUrl))
            else -> throw UnsupportedOperationException("no API for $type sites yet")
        }
        site?.let { api.setSiteModel(it) }
        return api
    }
}
