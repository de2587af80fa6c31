package top.bravelix.app.iplay.common.api

import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.api.emby.EmbyPlaybackModel
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel

/**
 * A site's data as suspend calls; the store uses one per selected site. Queries use Emby's item
 * query keys (ParentId, StartIndex, Limit, SearchTerm...), which each implementation maps onto its
 * server. Failures are thrown.
 */
interface IDataSourceApiSuspend {
    fun setSiteModel(site: SiteModel)

    suspend fun getSiteInfo(): Any

    suspend fun getAlbums(): List<AlbumModel>

    suspend fun getAlbumLatestMedias(id: String): List<MediaModel>

    suspend fun getMediasCount(query: Map<String, String?>): Int

    suspend fun getMedias(query: Map<String, String?>): List<MediaModel>

    suspend fun getAllMedias(query: Map<String, String?>): Any

    /** A list of MediaModel or of api.emby EmbyMediaModel. */
    suspend fun getSeasons(seriesId: String): Any

    /** A list of MediaModel or of api.emby EmbyMediaModel. */
    suspend fun getEpisodes(seriesId: String, seasonId: String): Any

    suspend fun getPlayback(id: String): EmbyPlaybackModel?

    /** A list of MediaModel or of api.emby EmbyMediaModel. */
    suspend fun getResume(): Any

    suspend fun getSimilar(id: String): List<MediaModel>

    suspend fun getDetail(id: String): MediaModel

    /** The item's user data after the change, or whatever the server answers with. */
    suspend fun markFavorite(id: String, isFavorite: Boolean): Any

    suspend fun trackPlay(state: MediaPlayState, data: EmbyModel.EmbyPlaybackData): Any

    suspend fun getRecommendations(): List<MediaModel>

    fun preferedPageSize(): Int
}
