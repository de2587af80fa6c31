package top.bravelix.app.iplay.common.api

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import top.bravelix.app.iplay.api.emby.EmbyApiRepository
import top.bravelix.app.iplay.api.emby.EmbyRetrofitConfig
import top.bravelix.app.iplay.api.iplay.iPlayApiRepository
import top.bravelix.app.iplay.api.jellyfin.JellyfinApiRepository
import top.bravelix.app.iplay.api.jellyfin.JellyfinRetrofitConfig
import top.bravelix.app.iplay.api.iplay.iPlayRetrofitConfig
import top.bravelix.app.iplay.api.pagesource.PageSourceApiRepository
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.module.Bean
import java.util.concurrent.TimeUnit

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

    /**
     * Asks the server at [baseUrl] which kind it is and makes its API, or null when no kind answers.
     * Jellyfin names itself in ProductName of System/Info/Public; Emby answers its info under emby/;
     * the app's own server answers `public` with its id.
     */
    suspend fun createAutoDetectApi(baseUrl: String): IDataSourceApiSuspend? {
        val type = withContext(Dispatchers.IO) { detectApiType(baseUrl) } ?: return null
        return createSuspendApi(type, baseUrl)
    }

    private fun detectApiType(baseUrl: String): ApiType? {
        val base = baseUrl.trimEnd('/')
        val client = OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build()
        fun getJson(path: String): JSONObject? = try {
            client.newCall(Request.Builder().url("$base/$path").build()).execute().use { response ->
                if (response.isSuccessful) JSONObject(response.body.string()) else null
            }
        } catch (e: Exception) {
            null
        }
        if (getJson("System/Info/Public")?.optString("ProductName")?.contains("Jellyfin", true) == true) {
            return ApiType.JELLYFIN
        }
        if (getJson("emby/System/Info/Public")?.has("Id") == true) return ApiType.EMBY
        if (getJson("public")?.optJSONObject("data")?.has("id") == true) return ApiType.IPLAY
        return null
    }
}
