/*
 * Declares what the rest of the app asks of the store: the selected site and drive with their
 * lists, the cached DataSource, and the fetches, searches, playback reports and JSON save and
 * restore built on them. Most fetches return nothing and deliver their answer to a
 * java.util.function.Consumer, so Java callers can pass lambdas; getPlayback also has a suspend
 * form. Bean.XGET returns a proxy when no IAppStore is registered but live watchers exist. That
 * proxy calls every watcher, and a call that returns a value yields the last watcher's answer.
 * With neither a registered store nor watchers, XGET returns null.
 */
package top.bravelix.app.iplay.store

import java.util.function.Consumer
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.api.emby.EmbyPlaybackModel
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.drive.Drive
import top.bravelix.app.iplay.view.video.PlayerSourceModel

/**
 * The app's sites and drives, the one selected of each, and the data of the selected site. Found
 * through Bean; callbacks may run on a background thread.
 */
interface IAppStore {
    /**
     * Every one of these properties is nullable, so code reading them must handle a store that has
     * no site, drive or loaded data yet.
     */
    var site: SiteModel?
    var sites: MutableList<SiteModel>?
    var dataSource: DataSource?
    var drive: Drive?
    var drives: MutableList<Drive>?

    fun getRating(list: List<MediaModel>?, completion: Consumer<List<Map<String, Float>>>?)
    fun getDetail(id: String?, consumer: Consumer<MediaModel?>?)
    fun getSimilar(id: String?, consumer: Consumer<List<MediaModel>?>?)
    fun getSiteName(): String
    fun searchSuggestion(prompts: Consumer<List<MediaModel>>?)
    fun hasValidDrive(): Boolean
    fun hasValidSite(): Boolean
    fun removeDrive(model: Drive?)
    fun removeSite(model: SiteModel?)
    fun search(keyword: String?, completion: Consumer<List<MediaModel>>?)
    fun switchSite(site: SiteModel?)
    fun switchDrive(drive: Drive?)
    fun addDrive(drive: Drive?)
    fun setPlaybackData(id: String?, data: EmbyModel.EmbyPlaybackData?)
    fun removePlaybackData(id: String?)
    fun getPlaybackData(id: String?): EmbyModel.EmbyPlaybackData?
    fun trackPlay(state: MediaPlayState?, data: EmbyModel.EmbyPlaybackData?)
    fun getItems(query: Map<String, String>?, completion: Consumer<List<MediaModel>?>?)
    fun getAlbumMedias(id: String?, start: Int, consumer: Consumer<List<MediaModel>?>?)
    fun getAlbumMedias(id: String?, completion: Consumer<List<MediaModel>?>?)
    /**
     * useCache is a nullable Boolean, so callers may pass null as well as true or false.
     */
    fun getAlbumAllMedias(id: String?, useCache: Boolean?, consumer: Consumer<List<MediaModel>?>?)
    fun getAlbumAllMedias(id: String?, completion: Consumer<List<MediaModel>?>?)
    fun getPlayUrl(playback: EmbyModel.EmbyPlaybackModel?): String?
    fun getPlaySources(media: MediaModel?, playback: EmbyModel.EmbyPlaybackModel?): List<PlayerSourceModel>
    fun getPlayback(id: String?, consumer: Consumer<EmbyModel.EmbyPlaybackModel?>?)
    /**
     * Coroutine form of the callback getPlayback above: it returns the model instead of handing it
     * to a Consumer.
     */
    suspend fun getPlayback(id: String?): EmbyPlaybackModel?
    fun getEpisodes(seriesId: String?, seasonId: String?, consumer: Consumer<List<MediaModel>?>?)
    fun getSeasons(seriesId: String?, consumer: Consumer<List<MediaModel>?>?)
    fun getFavoriteMedias(type: MediaType?, completion: Consumer<MutableList<MediaModel>?>?)
    fun getAllFavoriteMedias(type: MediaType?, completion: Consumer<List<MediaModel>?>?)
    /**
     * loadAlbumsLatestMedias builds a map of exactly this shape, keyed by the ids asked for and
     * holding null for an album whose request failed.
     */
    fun getAlbumsLatestMedias(ids: List<String?>?, completion: Consumer<Map<String?, List<MediaModel>?>?>?)
    fun getAlbumLatestMedias(id: String?, consumer: Consumer<List<MediaModel>?>?)
    fun getResume(consumer: Consumer<List<MediaModel>?>?)
    fun markFavorite(id: String?, isFavorite: Boolean, consumer: Consumer<EmbyModel.EmbyUserData?>?)
    fun getAlbums(consumer: Consumer<List<AlbumModel>?>?)
    fun fromSiteJSON(json: String?)
    fun fromJSON(json: String?)
    fun toSiteJSON(): String?
    fun toSiteJSON(filterSync: Boolean): String?
    fun toJSON(): String?
    fun save()
    fun addNewSite(site: SiteModel?)
}
