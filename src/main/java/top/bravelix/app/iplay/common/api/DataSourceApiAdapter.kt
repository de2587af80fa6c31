/*
 * Turns each suspending data-source call into a fire-and-forget coroutine on the given scope, then
 * passes the result to a Consumer callback when the call finishes. Every fetching method catches
 * any Exception and hands the callback a fallback value instead (null, an empty list or 0), so
 * callers never receive an error, only the fallback. With the default scope the callback runs on
 * an IO-pool thread, not on the thread that made the request. setSiteModel and preferedPageSize
 * are forwarded synchronously, with no coroutine.
 */
package top.bravelix.app.iplay.common.api

import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel

/**
 * Java-friendly adapter that wraps an [IDataSourceApiSuspend] implementation
 * into the callback-style [IDataSourceApi] interface.
 *
 * Usage from Kotlin:
 *   val callbackApi = DataSourceApiAdapter(suspendApi)
 *   callbackApi.getMedias(query) { medias -> ... }
 */
class DataSourceApiAdapter(
    private val suspendApi: IDataSourceApiSuspend,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) : IDataSourceApi {

    companion object {
        /**
         * Returns the adapter typed as the interface; if no scope is passed, each adapter gets its
         * own new IO-dispatched scope.
         */
        fun create(
            suspendApi: IDataSourceApiSuspend,
            coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
        ): IDataSourceApi = DataSourceApiAdapter(suspendApi, coroutineScope)
    }

    /**
     * A null site is dropped, so the wrapped API keeps whatever site it already had.
     */
    override fun setSiteModel(site: SiteModel?) {
        site?.let { suspendApi.setSiteModel(it) }
    }

    override fun getSiteInfo(completion: Consumer<Any?>) {
        coroutineScope.launch {
            // The caller cannot tell a failed request from a null result, because any exception
            // becomes null here.
            completion.accept(try { suspendApi.getSiteInfo() } catch (_: Exception) { null })
        }
    }

    override fun getAlbums(completion: Consumer<List<AlbumModel>>) {
        coroutineScope.launch {
            // On failure the callback gets an empty list, not null, because the Consumer's element
            // type is non-null.
            val albums = try { suspendApi.getAlbums() }
            catch (_: Exception) { emptyList<AlbumModel>() }
            completion.accept(albums)
        }
    }

    override fun getAlbumLatestMedias(id: String, completion: Consumer<List<MediaModel>>) {
        coroutineScope.launch {
            // Here too a failure becomes an empty list, so an album with no recent media looks the
            // same as a failed request.
            completion.accept(try { suspendApi.getAlbumLatestMedias(id) } catch (_: Exception) { emptyList() })
        }
    }

    override fun getMediasCount(query: MutableMap<String, String>, completion: Consumer<Int>) {
        coroutineScope.launch {
            // A failed count reports 0, which looks the same as a query with no matches.
            completion.accept(try { suspendApi.getMediasCount(query) } catch (_: Exception) { 0 })
        }
    }

    override fun getMedias(query: MutableMap<String, String>, completion: Consumer<List<MediaModel>>) {
        coroutineScope.launch {
            completion.accept(try { suspendApi.getMedias(query) } catch (_: Exception) { emptyList() })
        }
    }

    override fun getAllMedias(query: MutableMap<String, String>, completion: Consumer<Any?>) {
        coroutineScope.launch {
            // This method is typed Any?, so the fallback is null, like the other Any? methods
            // except getSimilar and getRecommendations.
            completion.accept(try { suspendApi.getAllMedias(query) } catch (_: Exception) { null })
        }
    }

    override fun getSeasons(seriesId: String, completion: Consumer<Any?>) {
        coroutineScope.launch {
            completion.accept(try { suspendApi.getSeasons(seriesId) } catch (_: Exception) { null })
        }
    }

    override fun getEpisodes(seriesId: String, seasonId: String, completion: Consumer<Any?>) {
        coroutineScope.launch {
            completion.accept(try { suspendApi.getEpisodes(seriesId, seasonId) } catch (_: Exception) { null })
        }
    }

    override fun getPlayback(id: String, completion: Consumer<Any?>) {
        coroutineScope.launch {
            completion.accept(try { suspendApi.getPlayback(id) } catch (_: Exception) { null })
        }
    }

    override fun getResume(completion: Consumer<Any?>) {
        coroutineScope.launch {
            completion.accept(try { suspendApi.getResume() } catch (_: Exception) { null })
        }
    }

    override fun getSimilar(id: String, completion: Consumer<Any?>) {
        coroutineScope.launch {
            // Unlike most Any? methods, the fallback is an empty list, so callers can treat the
            // result as a list even after a failure.
            completion.accept(try { suspendApi.getSimilar(id) } catch (_: Exception) { emptyList<Any>() })
        }
    }

    override fun getDetail(id: String, completion: Consumer<MediaModel?>) {
        coroutineScope.launch {
            completion.accept(try { suspendApi.getDetail(id) } catch (_: Exception) { null })
        }
    }

    override fun markFavorite(id: String, isFavorite: Boolean, completion: Consumer<Any?>) {
        coroutineScope.launch {
            completion.accept(try { suspendApi.markFavorite(id, isFavorite) } catch (_: Exception) { null })
        }
    }

    override fun trackPlay(state: MediaPlayState, data: EmbyModel.EmbyPlaybackData, completion: Consumer<Any?>) {
        coroutineScope.launch {
            // Playback tracking also swallows errors, so the callback always runs, with null if
            // reporting failed.
            completion.accept(try { suspendApi.trackPlay(state, data) } catch (_: Exception) { null })
        }
    }

    override fun getRecommendations(completion: Consumer<Any?>) {
        coroutineScope.launch {
            // Like getSimilar, a failure yields an empty list rather than null.
            completion.accept(try { suspendApi.getRecommendations() } catch (_: Exception) { emptyList<Any>() })
        }
    }

    /**
     * Read straight from the wrapped API on the caller's thread, with no coroutine or fallback.
     */
    override fun preferedPageSize(): Int = suspendApi.preferedPageSize()
}
