/*
 * Adapts a coroutine-based Emby repository to the callback-style IDataSourceApi so Java code can
 * call it. Each override launches a coroutine on the injected scope, which uses the IO dispatcher
 * by default, and calls the matching repository method. It then hands the result to the Consumer
 * from that coroutine. Exceptions never reach the callback: every method catches Exception and
 * passes a fallback value instead, such as an empty list, zero, an empty MediaModel or a message
 * string. Login is separate and builds its own service and repository for a given server.
 */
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

    /**
     * Null until setSiteModel runs; holds the same site that is also handed to the repository.
     */
    private var siteModel: SiteModel? = null

    override fun setSiteModel(siteModel: SiteModel) {
        this.siteModel = siteModel
        // Forwarding keeps the repository's site in step with this adapter's copy.
        repository.setSiteModel(siteModel)
    }

    override fun getAlbums(completion: Consumer<List<AlbumModel>>) {
        // The completion runs on the scope's dispatcher thread, IO by default, so callers that
        // touch UI must post the result back to their own thread.
        coroutineScope.launch {
            val albums = try {
                repository.getAlbums()
            } catch (e: Exception) {
                // Catching Exception also swallows CancellationException, so a cancelled scope
                // still reports an empty list. Callers cannot tell a failure from a genuinely
                // empty result.
                emptyList()
            }
            completion.accept(albums)
        }
    }

    override fun getAlbumLatestMedias(id: String, completion: Consumer<List<MediaModel>>) {
        coroutineScope.launch {
            val medias = try {
                repository.getAlbumLatestMedias(id)
            } catch (e: Exception) {
                emptyList()
            }
            // The consumer is called exactly once per request, whether the call succeeded or fell
            // back.
            completion.accept(medias)
        }
    }

    override fun getMedias(query: Map<String, String>, completion: Consumer<List<MediaModel>>) {
        coroutineScope.launch {
            val medias = try {
                repository.getMedias(query)
            } catch (e: Exception) {
                emptyList()
            }
            completion.accept(medias)
        }
    }

    // Java兼容方法：返回媒体总数
    override fun getMediasCount(query: Map<String, String>, completion: Consumer<Int>) {
        coroutineScope.launch {
            val totalCount = try {
                repository.getMediasCount(query)
            } catch (e: Exception) {
                // A failed count reports 0, the same as a query that matched nothing.
                0
            }
            completion.accept(totalCount)
        }
    }

    override fun getAllMedias(query: Map<String, String>, completion: Consumer<Any>) {
        coroutineScope.launch {
            // The declared result is Any, so Java callers must cast it. On success it is the
            // repository's Java-compatible list, and on failure it is an empty list.
            val javaMedias = try {
                val kotlinMedias = repository.getAllMedias(query)
                // 显式转换为 Java 兼容类型
                repository.convertToJavaMediaModelList(kotlinMedias)
            } catch (e: Exception) {
                emptyList<Any>()
            }
            completion.accept(javaMedias)
        }
    }

    override fun getDetail(id: String, completion: Consumer<MediaModel>) {
        coroutineScope.launch {
            val detail = try {
                repository.getDetail(id)
            } catch (e: Exception) {
                // Failure yields a default-built MediaModel rather than null, so callers should
                // check its fields to detect an error.
                MediaModel.builder().build()
            }
            completion.accept(detail)
        }
    }

    override fun getSimilar(id: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            val similar = try {
                // The repository result is passed through without the Java conversion that the
                // list methods below apply.
                repository.getSimilar(id)
            } catch (e: Exception) {
                emptyList<Any>()
            }
            completion.accept(similar)
        }
    }

    override fun getRecommendations(completion: Consumer<Any>) {
        coroutineScope.launch {
            val javaMedias = try {
                val kotlinMedias = repository.getRecommendationsInternal()
                // 显式转换为 Java 兼容类型
                repository.convertToJavaMediaModelList(kotlinMedias)
            } catch (e: Exception) {
                emptyList<Any>()
            }
            completion.accept(javaMedias)
        }
    }

    override fun getSiteInfo(completion: Consumer<Any>) {
        coroutineScope.launch {
            // On failure the callback receives a plain String message instead of site info, so
            // callers must check the runtime type.
            val siteInfo = try {
                repository.getSiteInfo()
            } catch (e: Exception) {
                "Site info unavailable"
            }
            completion.accept(siteInfo)
        }
    }

    // 获取播放信息
    override fun getPlayback(id: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            // Conversion runs inside the try, so an exception while converting also becomes the
            // fallback String.
            val javaPlayback = try {
                val kotlinPlayback = repository.getPlayback(id)
                // 显式转换为 Java 兼容类型
                repository.convertToJavaPlaybackModel(kotlinPlayback)
            } catch (e: Exception) {
                "Playback info unavailable"
            }
            completion.accept(javaPlayback)
        }
    }

    // 获取继续观看列表
    override fun getResume(completion: Consumer<Any>) {
        coroutineScope.launch {
            // Resume, season and episode lists share one pattern: fetch, convert to
            // Java-compatible models, or fall back to an empty list.
            val javaResume = try {
                val kotlinResume = repository.getResume()
                // 显式转换为 Java 兼容类型
                repository.convertToJavaMediaModelList(kotlinResume)
            } catch (e: Exception) {
                emptyList<Any>()
            }
            completion.accept(javaResume)
        }
    }

    // 获取季列表
    override fun getSeasons(seriesId: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            val javaSeasons = try {
                val kotlinSeasons = repository.getSeasons(seriesId)
                // 显式转换为 Java 兼容类型
                repository.convertToJavaMediaModelList(kotlinSeasons)
            } catch (e: Exception) {
                emptyList<Any>()
            }
            completion.accept(javaSeasons)
        }
    }

    // 获取剧集列表
    override fun getEpisodes(seriesId: String, seasonId: String, completion: Consumer<Any>) {
        coroutineScope.launch {
            val javaEpisodes = try {
                val kotlinEpisodes = repository.getEpisodes(seriesId, seasonId)
                // 显式转换为 Java 兼容类型
                repository.convertToJavaMediaModelList(kotlinEpisodes)
            } catch (e: Exception) {
                emptyList<Any>()
            }
            completion.accept(javaEpisodes)
        }
    }

    // 标记收藏
    override fun markFavorite(id: String, isFavorite: Boolean, completion: Consumer<Any>) {
        coroutineScope.launch {
            // Whatever markFavorite returns is passed on untouched. A failure sends a String
            // message instead.
            val result = try {
                repository.markFavorite(id, isFavorite)
            } catch (e: Exception) {
                "Favorite operation failed"
            }
            completion.accept(result)
        }
    }

    // 追踪播放
    override fun trackPlay(state: MediaPlayState, data: EmbyModel.EmbyPlaybackData, completion: Consumer<Any>) {
        coroutineScope.launch {
            // Reports the given playback state and data through the repository. A failure sends a
            // String message instead.
            val result = try {
                repository.trackPlay(state, data)
            } catch (e: Exception) {
                "Track play failed"
            }
            completion.accept(result)
        }
    }

    companion object {
        // 登录验证
        fun login(server: String, username: String, password: String, completion: Consumer<Any>) {
            // Uses a fresh scope not tied to the adapter, so login cannot be cancelled through an
            // adapter's coroutineScope.
            CoroutineScope(Dispatchers.IO).launch {
                val siteModel = try {
                    // A new service and repository are built for the given server on each login
                    // and are not kept after it.
                    val embyService = EmbyRetrofitConfig.createEmbyApiService(server)
                    val repository = EmbyApiRepository(embyService)
                    repository.login(server, username, password)
                } catch (e: Exception) {
                    "Login failed: ${e.message}"
                }
                // The consumer gets either the repository's login result or a "Login failed"
                // String carrying the exception message.
                completion.accept(siteModel)
            }
        }
    }
}
