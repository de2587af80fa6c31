package top.bravelix.app.iplay.common.api

import android.app.Application
import top.bravelix.app.iplay.api.emby.EmbyApiRepository
import top.bravelix.app.iplay.api.emby.EmbyRetrofitConfig
import top.bravelix.app.iplay.api.iplay.iPlayApiRepository
import top.bravelix.app.iplay.api.jellyfin.JellyfinApiRepository
import top.bravelix.app.iplay.api.jellyfin.JellyfinRetrofitConfig
import top.bravelix.app.iplay.api.iplay.iPlayRetrofitConfig
import top.bravelix.app.iplay.api.pagesource.PageSourceApiRepository
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.module.Bean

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
            // A PageSource site's base URL is its source key; the script runs in the app's context.
            ApiType.PAGE_SOURCE -> PageSourceApiRepository(Bean.XGET(Application::class.java), baseUrl)
        }
        site?.let { api.setSiteModel(it) }
        return api
    }
}
