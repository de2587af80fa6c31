package top.bravelix.app.iplay.api.emby

import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import top.bravelix.app.iplay.common.api.IDataSourceApi
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel

/**
 * EmbyApi桥接适配器，提供Java兼容的IDataSourceApi实现
 */
class EmbyApiAdapter(
    private val repository: EmbyApiRepository,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : IDataSourceApi {

    private var siteModel: SiteModel? = null

    /**
     * The repository gets the same site, so every request made after this call goes to that site.
     */
    override fun setSiteModel(siteModel: SiteModel) {
        this.siteModel = siteModel
        repository.setSiteModel(siteModel)
    }

    /**
     * Every method returns at once and calls completion later on an IO worker thread. The UI
     * thread is never used, so callers must switch threads before touching views.
     */
    override fun getAlbums(completion: Consumer<List<AlbumModel>>) {
        coroutineScope.launch {
            try {
                val albums = repository.getAlbums()
                completion.accept(albums)
            } catch (e: Exception) {
                // Errors are swallowed. The caller only ever sees an empty list and cannot tell a
                // failure from a site with no albums.
                completion.accept(emptyList())
            }
        }
    }

    override fun getAlbumLatestMedias(id: String, completion: Consumer<List<MediaModel>>) {
        coroutineScope.launch {
            try {
                val medias = repository.getAlbumLatestMedias(id)
                completion.accept(medias)
            } catch (e: Exception) {
                completion.accept(emptyList())
            }
        }
    }

    override fun getMedias(query: Map<String, String>, completion: Consumer<List<MediaModel>>) {
        coroutineScope.launch {
            try {
                val medias = repository.getMedias(query)
                completion.accept(medias)
            } catch (e: Exception) {
                completion.accept(emptyList())
            }
        }
    }

    // Java兼容方法：返回媒体总数
    override fun getMediasCount(query: Map<String, String>, completion: Consumer<Int>) {
        coroutineScope.launch {
            try {
                val totalCount = repository.getMediasCount(query)
                completion.accept(totalCount)
            } catch (e: Exception) {
                // A failed request reports 0, which looks the same as a query that truly matched
                // nothing.
                completion.accept(0)
            }
        }
    }

    override fun getAllMedias(query: Map<String, String>, completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val kotlinMedias = repository.getAllMedias(query)
                // 显式转换为 Java 兼容类型
                val javaMedias = repository.convertToJavaMediaModelList(kotlinMedias)
                completion.accept(javaMedias)
            } catch (e: Exception) {
                completion.accept(emptyList<Any>())
            }
        }
    }

    override fun getDetail(id: String, completion: Consumer<MediaModel>) {
        coroutineScope.launch {
            try {
                val detail = repository.getDetail(id)
                completion.accept(detail)
            } catch (e: Exception) {
                // A failure yields a blank MediaModel from the builder, not null, so completion
                // never receives null here.
                completion.accept(MediaModel.builder().build())
            }
        }
    }

    override fun getSimilar(id: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val similar = repository.getSimilar(id)
                completion.accept(similar)
            } catch (e: Exception) {
                completion.accept(emptyList<Any>())
            }
        }
    }

    override fun getRecommendations(completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val kotlinMedias = repository.getRecommendationsInternal()
                // 显式转换为 Java 兼容类型
                val javaMedias = repository.convertToJavaMediaModelList(kotlinMedias)
                completion.accept(javaMedias)
            } catch (e: Exception) {
                completion.accept(emptyList<Any>())
            }
        }
    }

    /**
     * On failure these Consumer<Any> callbacks get a String message instead of the result. Callers
     * must check the type before casting.
     */
    override fun getSiteInfo(completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val siteInfo = repository.getSiteInfo()
                completion.accept(siteInfo)
            } catch (e: Exception) {
                completion.accept("Site info unavailable")
            }
        }
    }

    // 获取播放信息
    override fun getPlayback(id: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val kotlinPlayback = repository.getPlayback(id)
                // 显式转换为 Java 兼容类型
                val javaPlayback = repository.convertToJavaPlaybackModel(kotlinPlayback)
                completion.accept(javaPlayback)
            } catch (e: Exception) {
                completion.accept("Playback info unavailable")
            }
        }
    }

    // 获取继续观看列表
    override fun getResume(completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val kotlinResume = repository.getResume()
                // 显式转换为 Java 兼容类型
                val javaResume = repository.convertToJavaMediaModelList(kotlinResume)
                completion.accept(javaResume)
            } catch (e: Exception) {
                completion.accept(emptyList<Any>())
            }
        }
    }

    // 获取季列表
    override fun getSeasons(seriesId: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val kotlinSeasons = repository.getSeasons(seriesId)
                // 显式转换为 Java 兼容类型
                val javaSeasons = repository.convertToJavaMediaModelList(kotlinSeasons)
                completion.accept(javaSeasons)
            } catch (e: Exception) {
                completion.accept(emptyList<Any>())
            }
        }
    }

    // 获取剧集列表
    override fun getEpisodes(seriesId: String, seasonId: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val kotlinEpisodes = repository.getEpisodes(seriesId, seasonId)
                // 显式转换为 Java 兼容类型
                val javaEpisodes = repository.convertToJavaMediaModelList(kotlinEpisodes)
                completion.accept(javaEpisodes)
            } catch (e: Exception) {
                completion.accept(emptyList<Any>())
            }
        }
    }

    // 标记收藏
    override fun markFavorite(id: String, isFavorite: Boolean, completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val result = repository.markFavorite(id, isFavorite)
                completion.accept(result)
            } catch (e: Exception) {
                completion.accept("Favorite operation failed")
            }
        }
    }

    // 追踪播放
    override fun trackPlay(state: MediaPlayState, data: EmbyModel.EmbyPlaybackData, completion: Consumer<Any>) {
        coroutineScope.launch {
            try {
                val result = repository.trackPlay(state, data)
                completion.accept(result)
            } catch (e: Exception) {
                completion.accept("Track play failed")
            }
        }
    }

    companion object {
        // 登录验证
        fun login(server: String, username: String, password: String, completion: Consumer<Any>) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val embyService = EmbyRetrofitConfig.createEmbyApiService(server)
                    val repository = EmbyApiRepository(embyService)
                    val siteModel = repository.login(server, username, password)
                    completion.accept(siteModel)
                } catch (e: Exception) {
                    completion.accept("Login failed: ${e.message}")
                }
            }
        }
    }
}
