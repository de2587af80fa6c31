package top.bravelix.app.iplay.api.jellyfin

import java.util.function.Consumer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import top.bravelix.app.iplay.api.emby.EmbyAlbumModel
import top.bravelix.app.iplay.common.api.IDataSourceApi
import top.bravelix.app.iplay.model.SiteModel

/**
 * Jellyfin API 适配器，封装 JellyfinApiRepository 并实现 IDataSourceApi
 */
class JellyfinApiAdapter(
    val repository: JellyfinApiRepository,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : IDataSourceApi {
    private var siteModel: SiteModel? = null

    /**
     * Keeps the adapter and its repository pointed at the same site.
     */
    override fun setSiteModel(siteModel: SiteModel) {
        this.siteModel = siteModel
        // 更新 repository 中的 siteModel
        repository.setSiteModel(siteModel)
    }

    override fun getAllMedias(query: Map<String, String>, completion: Consumer<Any>) {
        // Runs on Dispatchers.IO, so completion is invoked on a background thread, not the
        // caller's.
        coroutineScope.launch {
            try {
                // Handle library types by converting AlbumModel to EmbyAlbumModel
                if (query["IncludeItemTypes"] == "CollectionFolder") {
                    val jellyfinAlbums = repository.getAlbums()
                    val embyAlbums = jellyfinAlbums.map {
                        EmbyAlbumModel(it.id, it.backdrop, it.title, it.type)
                    }
                    completion.accept(embyAlbums)
                } else {
                    val medias = repository.getAllMedias(query)
                    completion.accept(medias as Any)
                }
            } catch (e: Exception) {
                // Any failure is reported as an empty list, so callers cannot tell an error from
                // an empty result.
                completion.accept(emptyList<Any>())
            }
        }
    }

    override fun getPlayback(id: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val playback = repository.getPlayback(id)
                completion.accept(playback as Any)
            } catch (e: Exception) {
                // Playback and site info fall back to an empty map; the other calls fall back to
                // an empty list.
                completion.accept(emptyMap<String, String>())
            }
        }
    }

    override fun getSimilar(id: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val similar = repository.getSimilar(id)
                completion.accept(similar as Any)
            } catch (e: Exception) {
                completion.accept(emptyList<Any>())
            }
        }
    }

    override fun getRecommendations(completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val recommendations = repository.getRecommendations()
                completion.accept(recommendations as Any)
            } catch (e: Exception) {
                completion.accept(emptyList<Any>())
            }
        }
    }

    override fun getSiteInfo(completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val siteInfo = repository.getSiteInfo()
                completion.accept(siteInfo)
            } catch (e: Exception) {
                completion.accept(emptyMap<String, String>())
            }
        }
    }

    companion object {
        /**
         * 登录并返回站点模型
         */
        @JvmStatic
        fun login(server: String, username: String, password: String, completion: Consumer<Any>) {
            // Static, so it uses its own IO scope instead of an adapter's.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val apiService = JellyfinRetrofitConfig.createJellyfinApiService(server)
                    val repository = JellyfinApiRepository(apiService)
                    val model = repository.login(server, username, password)
                    completion.accept(model)
                } catch (e: Exception) {
                    // On failure completion gets an empty list instead of a site model, so callers
                    // must check the type.
                    completion.accept(emptyList<Any>())
                }
            }
        }
    }
}
