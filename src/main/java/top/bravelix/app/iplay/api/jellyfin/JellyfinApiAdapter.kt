/*
 * Adapts JellyfinApiRepository to the callback-based IDataSourceApi. Each request launches a
 * coroutine on the injected scope, which is the IO dispatcher by default, and calls the
 * repository. It then hands the result to the Consumer, or an empty list or map if any exception
 * was thrown. setSiteModel forwards the site model to the repository as well. The static login
 * builds its own service and repository from the server URL.
 */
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

    override fun setSiteModel(siteModel: SiteModel) {
        this.siteModel = siteModel
        // 更新 repository 中的 siteModel
        repository.setSiteModel(siteModel)
    }

    override fun getAllMedias(query: Map<String, String>, completion: Consumer<Any>) {
        // The completion runs on the scope's worker thread, not on the caller's thread, so UI
        // callers must switch threads before touching views.
        coroutineScope.launch {
            val medias = try {
                // Handle library types by converting AlbumModel to EmbyAlbumModel
                if (query["IncludeItemTypes"] == "CollectionFolder") {
                    val jellyfinAlbums = repository.getAlbums()
                    jellyfinAlbums.map {
                        EmbyAlbumModel(it.id, it.backdrop, it.title, it.type)
                    }
                } else {
                    repository.getAllMedias(query) as Any
                }
            } catch (e: Exception) {
                // Any exception becomes an empty list, so the consumer receives the same value for
                // a failed request as for one with no results.
                emptyList<Any>()
            }
            completion.accept(medias)
        }
    }

    override fun getPlayback(id: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            val playback = try {
                repository.getPlayback(id) as Any
            } catch (e: Exception) {
                // Playback failures fall back to an empty map, unlike the empty-list fallbacks of
                // the listing calls.
                emptyMap<String, String>()
            }
            completion.accept(playback)
        }
    }

    override fun getSimilar(id: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            val similar = try {
                repository.getSimilar(id) as Any
            } catch (e: Exception) {
                emptyList<Any>()
            }
            completion.accept(similar)
        }
    }

    override fun getRecommendations(completion: Consumer<Any>) {
        coroutineScope.launch {
            val recommendations = try {
                repository.getRecommendations() as Any
            } catch (e: Exception) {
                emptyList<Any>()
            }
            completion.accept(recommendations)
        }
    }

    override fun getSiteInfo(completion: Consumer<Any>) {
        coroutineScope.launch {
            val siteInfo = try {
                repository.getSiteInfo()
            } catch (e: Exception) {
                emptyMap<String, String>()
            }
            completion.accept(siteInfo)
        }
    }

    companion object {
        /**
         * 登录并返回站点模型
         */
        @JvmStatic
        fun login(server: String, username: String, password: String, completion: Consumer<Any>) {
            // A new IO scope is created for each login because no adapter or scope exists yet. The
            // repository built here is local and is not kept.
            CoroutineScope(Dispatchers.IO).launch {
                val model = try {
                    val apiService = JellyfinRetrofitConfig.createJellyfinApiService(server)
                    val repository = JellyfinApiRepository(apiService)
                    repository.login(server, username, password)
                } catch (e: Exception) {
                    // On failure the consumer gets an empty list, while success passes whatever
                    // repository.login returns, so callers have to check the type of the value.
                    emptyList<Any>()
                }
                completion.accept(model)
            }
        }
    }
}
