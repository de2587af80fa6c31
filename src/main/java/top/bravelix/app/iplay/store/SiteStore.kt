/*
 * Keeps the user's media-server sites and drives, the current choice of each, and caches of
 * fetched media, and persists them as one Jackson-serialized object in key-value storage. setupApi
 * turns the current site's server type into a suspend data-source API. Every fetch method needs
 * that API: without it, the method answers at once with an empty list or null. Otherwise it
 * launches a coroutine on the store's IO scope, fills the dataSource caches and hands the result
 * to a Consumer. The companion loads the store (create), gives each site a unique siteId and
 * converts sites to and from a typed backup format.
 */
package top.bravelix.app.iplay.store

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import top.bravelix.app.iplay.action.SiteUpdateAction
import top.bravelix.app.iplay.api.emby.EmbyMediaModel
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.api.emby.EmbyPlaybackModel
import top.bravelix.app.iplay.api.emby.EmbyUserData
import top.bravelix.app.iplay.api.rating.RatingApiService
import top.bravelix.app.iplay.api.rating.RatingRetrofitConfig
import top.bravelix.app.iplay.bean.IJSONAdapter
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.common.api.DataSourceApiFactory
import top.bravelix.app.iplay.common.api.IDataSourceApiSuspend
import top.bravelix.app.iplay.common.model.SiteEndpointModel
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.config.AppSetting
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.AppBackupData
import top.bravelix.app.iplay.model.AppBackupData.SiteBackupData
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteLineModel
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.UserModel
import top.bravelix.app.iplay.model.drive.Drive
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.view.video.PlayerSourceModel

class SiteStore : IAppStore {
    
    /**
     * The active site. switchSite sets it and rebuilds api and dataSource for it.
     */
    @JsonProperty("site")
    override var site: SiteModel? = null
    
    /**
     * Edits from addNewSite and removeSite lock on this, the same monitor save holds while
     * serializing.
     */
    @JsonProperty("sites")
    override var sites: MutableList<SiteModel>? = null
    
    /**
     * Per-site caches filled by the fetch methods. Because it is a JSON property, cached media are
     * persisted with the store.
     */
    @JsonProperty("dataSource")
    override var dataSource: DataSource? = null
    
    @JsonProperty("drive")
    override var drive: Drive? = null
    
    @JsonProperty("drives")
    override var drives: MutableList<Drive>? = null

    @get:JsonIgnore
    internal val log: Logger by logger()

    /**
     * Stays null until setupApi succeeds for a supported server type. Each fetch method checks it
     * before launching.
     */
    @get:JsonIgnore
    internal var api: IDataSourceApiSuspend? = null
    
    /**
     * Receives exceptions thrown inside coroutines launched on scope and logs them. The Consumer
     * of a failed request is then never called.
     */
    @JsonIgnore
    val handler: CoroutineExceptionHandler = object : CoroutineExceptionHandler {
        // Returning the CoroutineExceptionHandler key is what lets the coroutine machinery find
        // this element in the context.
        override val key: CoroutineContext.Key<*>
            get() = CoroutineExceptionHandler
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            log.error("unknown error {}", exception)
        }
    }
    
    /**
     * SupervisorJob keeps one failed request from cancelling the others. Results from launched
     * work reach Consumers on IO threads, while cache hits call them synchronously on the caller's
     * thread.
     */
    @JsonIgnore
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + handler)
    
    /**
     * Playback data keyed by media id. ConcurrentHashMap cannot hold null values, which is why
     * setPlaybackData removes the entry when data is null.
     */
    @JsonIgnore
    private val playback = ConcurrentHashMap<String, EmbyModel.EmbyPlaybackData>()
    
    // Built on first use, at the address of the rating service setting.
    @get:JsonIgnore
    internal val ratingApi: RatingApiService? by lazy {
        // Because lazy caches the first result, a later change to the rating URL setting has no
        // effect on this instance.
        RatingRetrofitConfig.createRatingApiService(KoinJavaComponent.get<AdvancedPreferences>(AdvancedPreferences::class.java).ratingUrl.get())
    }
    
    /**
     * A fresh store therefore serializes its sites and drives as empty lists rather than null.
     */
    init {
        sites = ArrayList()
        drives = ArrayList()
    }

    /**
     * Only Emby, Jellyfin, iPlay and PageSource map to a factory API type. Any other type is
     * logged and api is left as it was; after switchSite, that means null.
     */
    fun setupApi(type: ServerType, site: SiteModel?) {
        val apiType = when(type) {
            ServerType.Emby -> DataSourceApiFactory.ApiType.EMBY
            ServerType.Jellyfin -> DataSourceApiFactory.ApiType.JELLYFIN
            ServerType.iPlay -> DataSourceApiFactory.ApiType.IPLAY
            ServerType.PageSource -> DataSourceApiFactory.ApiType.PAGE_SOURCE
            else -> {
                log.error("unknown api type {}", type)
                return
            }
        }
        // A missing site or endpoint yields an empty base URL, which is still passed to the
        // factory.
        val baseUrl = site?.endpoint?.baseUrl?: ""
        api = DataSourceApiFactory.createSuspendApi(apiType, baseUrl, site)
    }

    /**
     * Answers with an empty list at once when there is no rating service or no list. Otherwise the
     * work goes to loadRating on the IO scope.
     */
    override fun getRating(list: List<MediaModel>?, completion: Consumer<List<Map<String, Float>>>?) {
        if (ratingApi != null && list != null) {
            scope.launch {
                loadRating(list, this@SiteStore, completion)
            }
        } else {
            completion?.accept(emptyList())
        }
    }

    /**
     * Reads the mediaMap cache first. A hit is delivered synchronously; a miss is fetched, cached
     * under the same id, then delivered. If the API returns null, the consumer is not called at
     * all.
     */
    override fun getDetail(id: String?, consumer: Consumer<MediaModel?>?) {
        if (api != null && id != null) {
            val media = dataSource?.mediaMap?.get(id)
            if (media != null) {
                consumer?.accept(media)
                return
            }
            scope.launch {
                // api is read again inside the coroutine because the field is mutable and may have
                // changed since the check above.
                val detail = api?.getDetail(id) ?: return@launch
                dataSource?.mediaMap?.put(id, detail)
                consumer?.accept(detail)
            }
        } else {
            consumer?.accept(null)
        }
    }

    /**
     * Not cached: each call goes to the server.
     */
    override fun getSimilar(id: String?, consumer: Consumer<List<MediaModel>?>?) {
        if (api != null && id != null) {
            scope.launch {
                val result = api?.getSimilar(id) ?: return@launch
                consumer?.accept(result)
            }
        } else {
            consumer?.accept(emptyList())
        }
    }

    override fun getSiteName(): String {
        return site?.remark ?: ""
    }
    
    /**
     * Search suggestions come from the API's recommendations, not from a keyword.
     */
    override fun searchSuggestion(prompts: Consumer<List<MediaModel>>?) {
        if (api == null) prompts?.accept(emptyList())
        else {
            scope.launch {
                val result = api?.getRecommendations() ?: return@launch
                prompts?.accept(result)
            }
        }
    }
    
    override fun hasValidDrive(): Boolean {
        return drive != null
    }
    
    override fun hasValidSite(): Boolean {
        return site != null
    }

    /**
     * The save is launched asynchronously, so storage briefly holds the old list.
     */
    override fun removeDrive(model: Drive?) {
        drives?.remove(model)
        scope.launch { save() }
    }

    override fun removeSite(model: SiteModel?) {
        synchronized(this) { sites?.remove(model) }
        scope.launch { save() }
    }

    override fun search(keyword: String?, completion: Consumer<List<MediaModel>>?) {
        if (api != null && keyword != null) {
            scope.launch {
                loadSearch(keyword, this@SiteStore, completion)
            }
        } else {
            completion?.accept(emptyList())
        }
    }

    /**
     * Requires a non-null site with a non-null serverType; both are asserted with !!. Clearing api
     * first means an unsupported type cannot leave the previous site's API in place. A new
     * dataSource drops the old site's caches before the update action is notified, so whatever it
     * triggers sees the new site.
     */
    override fun switchSite(site: SiteModel?) {
        this.site = site
        api = null
        setupApi(site!!.serverType!!, site)
        dataSource = createDataSource()
        val action = Bean.XGET(SiteUpdateAction::class.java)
        action?.onSiteUpdate()
        scope.launch {
            save()
        }
    }

    /**
     * Changes only the selected drive; api and dataSource are untouched.
     */
    override fun switchDrive(drive: Drive?) {
        this.drive = drive
        scope.launch {
            save()
        }
    }

    /**
     * A null drive is ignored, but the store is saved anyway.
     */
    override fun addDrive(drive: Drive?) {
        if (null != drive) {
            this.drives?.add(drive)
        }
        scope.launch {
            save()
        }
    }

    /**
     * A null id is ignored. Null data removes the entry, because the concurrent map rejects null
     * values.
     */
    override fun setPlaybackData(id: String?, data: EmbyModel.EmbyPlaybackData?) {
        if (id == null) return
        if (data != null) playback[id] = data else playback.remove(id)
    }
    
    override fun removePlaybackData(id: String?) {
        playback.remove(id)
    }
    
    override fun getPlaybackData(id: String?): EmbyModel.EmbyPlaybackData? {
        return playback[id]
    }

    /**
     * Fire and forget: there is no callback, and missing arguments or a missing api do nothing.
     */
    override fun trackPlay(state: MediaPlayState?, data: EmbyModel.EmbyPlaybackData?) {
        if (api != null && state != null && data != null) {
            scope.launch {
                api?.trackPlay(state, data)
            }
        }
    }

    /**
     * Unlike most fetch methods, answers null rather than an empty list when api or query is
     * missing.
     */
    override fun getItems(query: Map<String, String>?, completion: Consumer<List<MediaModel>?>?) {
        if (api != null && query != null) {
            scope.launch {
                loadItems(query, this@SiteStore, completion)
            }
        } else {
            completion?.accept(null)
        }
    }

    /**
     * Fetches one page of Series and Movie items under the album, recursively, newest first. start
     * is the item offset and the page size comes from preferedPageSize; for example, start 50 with
     * page size 50 returns items 50–99. The items are cached in mediaMap but not in albumMedias.
     */
    override fun getAlbumMedias(id: String?, start: Int, consumer: Consumer<List<MediaModel>?>?) {
        if (api != null && id != null) {
            scope.launch {
                val query = java.util.Map.of(
                    "Limit", api!!.preferedPageSize().toString(),
                    "ParentId", id,
                    "Recursive", "true",
                    "IncludeItemTypes", "Series,Movie",
                    "StartIndex", start.toString(),
                    "SortBy", "DateCreated,SortName",
                    "SortOrder", "Descending",
                )
                val list = api?.getMedias(query) ?: return@launch
                list.forEach {
                    dataSource?.mediaMap?.put(it.id, it)
                }
                consumer?.accept(list)
            }
        } else {
            consumer?.accept(emptyList())
        }
    }

    /**
     * Same as the paged overload, starting at item 0.
     */
    override fun getAlbumMedias(id: String?, completion: Consumer<List<MediaModel>?>?) {
        getAlbumMedias(id, 0, completion)
    }
    
    /**
     * Requires a current site (asserted with !!) and a non-null id, since Map.of rejects null
     * values. The cache key joins the site id and the album id, for example "s1/abc". A null
     * useCache counts as true. A cached entry that is missing, cannot be decoded or decodes to an
     * empty list falls through to the network.
     */
    override fun getAlbumAllMedias(id: String?, useCache: Boolean?, consumer: Consumer<List<MediaModel>?>?) {
        val cache = Bean.XGET(IKVStorage::class.java)
        val site = this.site!!
        val key = site.id + "/" + id
        val isUseCache = useCache ?: true
        if (isUseCache && cache?.get(key) != null) {
             val adapter = Bean.XGET(IJSONAdapter::class.java)
             var result: List<MediaModel>? = null
             if (adapter != null) {
                result = adapter.fromJSON(cache.get(key), object : TypeReference<List<MediaModel>>() {})
             }
            if (!result.isNullOrEmpty()) {
                consumer!!.accept(result)
                return
            }
        }
        // This query only feeds getMediasCount; Limit 1 keeps that request small. Each page copies
        // it and overrides Limit and StartIndex.
        val query = java.util.Map.of<String, String>(
            "Limit", "1",
            "ParentId", id,
            "Recursive", "true",
            "IncludeItemTypes", "Series,Movie",
            "StartIndex", "0",
            "SortBy", "SortName"
        )
        // The page size is read before launching. Without an api, the consumer gets an empty list.
        val limit = api?.preferedPageSize() ?: run {
            consumer?.accept(emptyList())
            return
        }
        scope.launch {
            // A null count from the API also answers with an empty list.
            val total = api?.getMediasCount(query) ?: run {
                consumer?.accept(emptyList())
                return@launch
            }
            // Requests all pages in parallel. For total 230 and limit 100, the offsets are 0, 100
            // and 200, giving three requests of up to 100 items. awaitAll keeps offset order, so
            // flatten preserves the SortName order. A page that returns null counts as empty. If
            // any request throws, coroutineScope cancels the rest and the consumer is not called.
            coroutineScope {
                (0 until total step limit).map { index: Int ->
                    val param: MutableMap<String, String> = HashMap(query)
                    param["Limit"] = limit.toString()
                    param["StartIndex"] = index.toString()
                    async {
                        api?.getMedias(param) ?: emptyList()
                    }
                }.awaitAll().flatten().let {
                    // The full list is stored under the same key that the cache path above reads
                    // back.
                    cache?.setObject(key, it)
                    consumer?.accept(it)
                }

            }

        }
    }

    override fun getAlbumAllMedias(id: String?, completion: Consumer<List<MediaModel>?>?) {
        getAlbumAllMedias(id, true, completion)
    }

    /**
     * Checks sources in order and returns the first usable URL. Within a source, an http(s) path
     * wins when the strm-first setting is on; otherwise directStreamUrl is used. For example,
     * source A with no direct URL and a local path is skipped, and source B's direct URL is
     * returned. playback must not be null.
     */
    override fun getPlayUrl(playback: EmbyModel.EmbyPlaybackModel?): String? {
        playback!!.mediaSources.forEach {
            if (AppSetting.shared.isUseStrmFirst && it.path.startsWith("http")) return it.path
            if (it.directStreamUrl != null) return it.directStreamUrl
        }
        return null
    }

    /**
     * Builds the player's entry list in a fixed order: a Title entry, then an optional poster,
     * then an optional logo, then, for each media source, a Video entry followed by its external
     * audio and subtitle tracks.
     */
    override fun getPlaySources(
        media: MediaModel?,
        playback: EmbyModel.EmbyPlaybackModel?
    ): List<PlayerSourceModel> {
        if (media == null) return emptyList()
        // Episodes and music take the primary image as the poster; everything else takes the
        // backdrop.
        val episode = "Episode" == media.type
        val music = "Audio" == media.type || "MusicAlbum" == media.type
        val result: MutableList<PlayerSourceModel> = ArrayList(5)
        result.add(
            PlayerSourceModel.builder().name(media.name).value(media.name)
                .type(PlayerSourceModel.PlayerSourceType.Title)
                .build()
        )
        if (media.image != null) {
            result.add(
                PlayerSourceModel.builder()
                    .value(if (!episode && !music) media.image!!.backdrop else media.image!!.primary)
                    .type(PlayerSourceModel.PlayerSourceType.PosterImage)
                    .build()
            )
        }
        if (episode) {
            // An episode's logo comes from its series, and only when that series is already in
            // mediaMap, for example after an earlier getDetail for it. dataSource must be set
            // here.
            val series =
                if (media.seriesId != null) dataSource!!.mediaMap[media.seriesId] else null
            if (series != null && series.image != null && series.image!!.logo != null) {
                result.add(
                    PlayerSourceModel.builder().value(series.image!!.logo!!)
                        .type(PlayerSourceModel.PlayerSourceType.LogoImage)
                        .build()
                )
            }
        } else {
            if (media.image != null && media.image!!.logo != null) {
                result.add(
                    PlayerSourceModel.builder().value(media.image!!.logo!!)
                        .type(PlayerSourceModel.PlayerSourceType.LogoImage)
                        .build()
                )
            }
        }
        // Without playback info, only the title and image entries are returned.
        if (playback == null || playback.mediaSources == null) return result
        playback.mediaSources.forEach { it: EmbyModel.EmbyMediaSource? ->
            if (it?.directStreamUrl != null) {
                result.add(
                    PlayerSourceModel.builder().id(it.id).name(it.name)
                        .type(PlayerSourceModel.PlayerSourceType.Video)
                        .url(it.directStreamUrl)
                        .build()
                )
            }
            // Embedded streams are skipped. Only external audio or subtitle streams with a
            // delivery URL become entries, each named by its display title and valued by its
            // language.
            it?.mediaStreams?.forEach { stream: EmbyModel.EmbyMediaStream? ->
                var type = PlayerSourceModel.PlayerSourceType.None
                if ("Audio" == stream?.type) {
                    type = PlayerSourceModel.PlayerSourceType.Audio
                } else if ("Subtitle" == stream?.type) {
                    type = PlayerSourceModel.PlayerSourceType.Subtitle
                }
                if ((type == PlayerSourceModel.PlayerSourceType.Subtitle || type == PlayerSourceModel.PlayerSourceType.Audio) && stream?.isExternal == true && stream.deliveryUrl != null) {
                    result.add(
                        PlayerSourceModel.builder().name(stream.displayTitle)
                            .value(stream.displayLanguage)
                            .type(type)
                            .url(stream.deliveryUrl)
                            .build()
                    )
                }
            }
        }
        return result
    }
    
    /**
     * The callback form converts the API result with toMediaPlaybackModel. A null result means the
     * consumer is not called.
     */
    override fun getPlayback(id: String?, consumer: Consumer<EmbyModel.EmbyPlaybackModel?>?) {
        if (api != null && id != null) {
            scope.launch {
                val result = api?.getPlayback(id) ?: return@launch
                consumer?.accept(result.toMediaPlaybackModel())
            }
        } else {
            consumer?.accept(null)
        }
    }

    /**
     * Runs in the caller's coroutine and returns the API model without conversion. It yields null
     * when api or id is missing.
     */
    override suspend fun getPlayback(id: String?): EmbyPlaybackModel? {
        if (api != null && id != null) {
            return api?.getPlayback(id)
        } else {
            return null
        }
    }

    /**
     * Episodes are cached per season under "seriesId/seasonId", for example "12/34". Each fetched
     * episode is also put in mediaMap, so later getDetail calls for it are served from the cache.
     */
    override fun getEpisodes(
        seriesId: String?,
        seasonId: String?,
        consumer: Consumer<List<MediaModel>?>?
    ) {
        if (api != null && seriesId != null && seasonId != null) {
            val key = seriesId + "/" + seasonId
            val episodes = dataSource?.seasonEpisodes?.get(key)
            if (episodes != null) {
                consumer?.accept(episodes)
                return
            }
            scope.launch {
                val medias = api?.getEpisodes(seriesId, seasonId) ?: return@launch
                // The API may return either MediaModel or EmbyMediaModel items, so the result is
                // normalized before it is cached.
                val list = normalizeMediaList(medias)
                dataSource?.seasonEpisodes?.put(key, CopyOnWriteArrayList(list))
                list.forEach {
                    dataSource?.mediaMap?.put(it.id, it)
                }
                consumer?.accept(list)
            }
        } else {
            consumer?.accept(emptyList())
        }
    }

    /**
     * Seasons are cached per series id only. Unlike episodes, they are not added to mediaMap.
     */
    override fun getSeasons(seriesId: String?, consumer: Consumer<List<MediaModel>?>?) {
        if (api != null && seriesId != null) {
            val cache = dataSource?.seriesSeasons?.get(seriesId)
            if (cache != null) {
                consumer?.accept(cache)
                return
            }
            scope.launch {
                val seasons = api?.getSeasons(seriesId) ?: return@launch
                val list = normalizeMediaList(seasons)
                dataSource?.seriesSeasons?.put(seriesId, CopyOnWriteArrayList(list))
                consumer?.accept(list)
            }
        } else {
            consumer?.accept(emptyList())
        }
    }

    /**
     * A null type returns without calling completion. There is no api check here; the work is
     * delegated to loadFavoriteMedias.
     */
    override fun getFavoriteMedias(type: MediaType?, completion: Consumer<MutableList<MediaModel>?>?) {
        if (type == null) return
        scope.launch {
            loadFavoriteMedias(type, this@SiteStore, completion)
        }
    }

    override fun getAllFavoriteMedias(type: MediaType?, completion: Consumer<List<MediaModel>?>?) {
        if (api != null && type != null) {
            // Types other than Series, Movie and Episode map to an empty string, so they all share
            // the cache key "favorite/".
            var mediaTypeString = when (type) {
                MediaType.Series -> "Series,Season"
                MediaType.Movie -> "Movie"
                MediaType.Episode -> "Episode"
                else -> ""
            }
            val key = "favorite/$mediaTypeString"
            // Favorites are looked up in albumMedias under the "favorite/" key before anything is
            // fetched.
            val cache = dataSource?.albumMedias?.get(key)
            if (cache != null) {
                completion?.accept(cache)
                return
            }
            scope.launch {
                loadAllFavoriteMedias(
                    mediaTypeString, this@SiteStore, completion, key
                )
            }
        } else {
            completion?.accept(emptyList())
        }
    }

    override fun getAlbumsLatestMedias(
        ids: List<String?>?,
        completion: Consumer<Map<String?, List<MediaModel>?>?>?
    ) {
        if (api != null && ids != null) {
            scope.launch {
                loadAlbumsLatestMedias(ids, completion, this@SiteStore)
            }
        } else {
            completion?.accept(emptyMap())
        }
    }
    
    /**
     * A null id, or a null API result, returns without calling the consumer. The null checks build
     * missing maps, for example when a deserialized dataSource lacked them, before writing to
     * them. The store is saved inside the coroutine, so the cached album is persisted before the
     * consumer runs.
     */
    override fun getAlbumLatestMedias(id: String?, consumer: Consumer<List<MediaModel>?>?) {
        if (id == null) return
        scope.launch {
            val medias = api?.getAlbumLatestMedias(id) ?: return@launch
            if (dataSource!!.mediaMap == null) {
                dataSource!!.mediaMap = ConcurrentHashMap()
            }
            if (dataSource!!.albumMedias == null) {
                dataSource!!.albumMedias = ConcurrentHashMap()
            }
            medias.forEach {
                dataSource!!.mediaMap[it.id] = it
            }
            dataSource!!.albumMedias[id] = CopyOnWriteArrayList(medias)
            save()
            consumer?.accept(medias)
        }
    }

    /**
     * Replaces the resume list's contents with the fresh result and also caches each item in
     * mediaMap. dataSource must be set.
     */
    override fun getResume(consumer: Consumer<List<MediaModel>?>?) {
        scope.launch {
            val medias = api?.getResume() ?: return@launch
            val list = normalizeMediaList(medias)
            list.forEach {
                dataSource!!.mediaMap[it.id] = it
            }
            dataSource!!.resume.clear()
            dataSource!!.resume.addAll(list)
            consumer?.accept(list)
        }
    }

    /**
     * Accepts any value. A non-list yields an empty list, and list elements other than MediaModel
     * or EmbyMediaModel are dropped; for example, [MediaModel, EmbyMediaModel, "x"] becomes two
     * items.
     */
    private fun normalizeMediaList(value: Any?): List<MediaModel> {
        return when (value) {
            is List<*> -> value.mapNotNull { item ->
                when (item) {
                    is MediaModel -> item
                    is EmbyMediaModel -> item.toMediaModel()
                    else -> null
                }
            }
            else -> emptyList()
        }
    }

    /**
     * The API may return either user-data type. The Emby API type is converted; an unknown type
     * reaches the consumer as null.
     */
    override fun markFavorite(id: String?, isFavorite: Boolean, consumer: Consumer<EmbyModel.EmbyUserData?>?) {
        if (api != null && id != null) {
            scope.launch {
                val result = api?.markFavorite(id, isFavorite) ?: return@launch
                consumer?.accept(
                    when (result) {
                        is EmbyUserData -> result.toEmbyUserData()
                        is EmbyModel.EmbyUserData -> result
                        else -> null
                    }
                )
            }
        } else {
            consumer?.accept(null)
        }
    }

    /**
     * Albums whose type is "livetv" are dropped before the cached albums list is replaced and the
     * consumer is called.
     */
    override fun getAlbums(consumer: Consumer<List<AlbumModel>?>?) {
        scope.launch {
            val filter = listOf("livetv")
            val albums = api?.getAlbums() ?: return@launch
            val filterAlbums = albums.filter { !filter.contains(it.type) }
            if (dataSource!!.albums == null) {
                dataSource!!.albums = CopyOnWriteArrayList<AlbumModel>()
            }
            dataSource!!.albums.clear()
            dataSource!!.albums.addAll(filterAlbums)
            consumer?.accept(filterAlbums)
        }
    }

    /**
     * Tries the typed backup format first. Entries without any endpoint are dropped. If any
     * remain, they replace all sites, the first becomes current, and switchSite saves the store;
     * drives are left untouched. If none remain, nothing changes. The run branch runs only when
     * parseBackupJSON returns null.
     */
    override fun fromSiteJSON(json: String?) {
        parseBackupJSON(json)?.let { backup ->
            var restoredSites = backup.sites
                ?.mapNotNull { toSiteModel(it) }
                ?.toMutableList() ?: ArrayList()

            if (restoredSites.isNotEmpty()) {
                normalizeSiteIds(restoredSites)
                sites = restoredSites
                site = restoredSites.firstOrNull()
                site?.let { switchSite(it) } ?: save()
            }
        } ?: run {
            // Fallback for full store JSON. It copies sites and drives but not cached media;
            // switchSite builds a fresh dataSource, and without a current site the store is only
            // saved.
            val adapter = Bean.XGET(IJSONAdapter::class.java)
            val siteStore = adapter?.fromJSON(json, SiteStore::class.java)
            if (siteStore != null) {
                drive = siteStore.drive
                drives = siteStore.drives
                site = siteStore.site
                sites = siteStore.sites
                siteStore.site?.let { switchSite(it) } ?: save()
            }
        }
    }

    /**
     * Full restore that also takes the cached dataSource. It neither calls setupApi nor saves, so
     * the caller must do both.
     */
    override fun fromJSON(json: String?) {
        val adapter =
            Bean.XGET(IJSONAdapter::class.java)
        val siteStore = adapter?.fromJSON(json, SiteStore::class.java)
        if (siteStore != null) {
            site = siteStore.site
            sites = siteStore.sites
            drive = siteStore.drive
            drives = siteStore.drives
            dataSource = siteStore.dataSource ?: createDataSource()
            // After deserialization, site and its matching sites entry are separate objects.
            // Normalizing ids and relinking makes the current site the list's own instance.
            normalizeSiteIds(sites)
            site = normalizeCurrentSite(site, sites)
        }
    }

    override fun toSiteJSON(): String? {
        return toSiteJSON(false)
    }

    /**
     * With filterSync, only sites flagged isSync are exported. Drives and caches never appear in
     * this backup format.
     */
    override fun toSiteJSON(filterSync: Boolean): String? {
        val sites = sites
        val filteredSites = if (filterSync && sites != null) {
            sites.filter { it.isSync }
        } else {
            sites
        }
        val backup = AppBackupData.builder()
            .sites(filteredSites?.map(::toSiteBackupData))
            .build()
        val adapter = Bean.XGET(IJSONAdapter::class.java)
        return adapter?.toJSON(backup)
    }

    override fun toJSON(): String? {
        val adapter =
            Bean.XGET(IJSONAdapter::class.java)
        return adapter?.toJSON(this)
    }

    /**
     * Holds the same monitor as the sites edits, so a snapshot never sees a half-applied add or
     * remove. The whole store is written under K_STORE_KEY.
     */
    @Synchronized
    override fun save() {
        val cache =
            Bean.XGET(IKVStorage::class.java)
        cache?.setObject(K_STORE_KEY, this)
    }

    /**
     * A null site is ignored, but the store is saved anyway.
     */
    override fun addNewSite(site: SiteModel?) {
        if (null != site) {
            synchronized(this) { sites?.add(site) }
        }
        scope.launch {
            save()
        }
    }

    companion object {
        const val K_STORE_KEY: String = "@store/emby"

        /**
         * Returning null tells fromSiteJSON to parse the text as a SiteStore instead. Blank text,
         * a missing adapter, a failed parse or a missing sites list all yield null. Any entry with
         * a non-blank type marks the text as a backup.
         */
        private fun parseBackupJSON(json: String?): AppBackupData? {
            if (json.isNullOrBlank()) return null
            val adapter = Bean.XGET(IJSONAdapter::class.java) ?: return null
            val backup = adapter.fromJSON(json, AppBackupData::class.java) ?: return null
            if (backup.sites == null) return null

            if (backup.sites.any { !it.type.isNullOrBlank() }) {
                return backup
            }

            // Without typed entries, JSON with store keys is parsed as a SiteStore instead.
            if (json.contains("\"server_type\"") || json.contains("\"drive\"")) {
                return null
            }

            return backup
        }

        /**
         * The main endpoint is the explicit endpoint, else the first line; with neither, the entry
         * is dropped. The remark falls back to the endpoint's remark, then to an empty string.
         * Restored sites are marked for sync and hide sensitive items.
         */
        private fun toSiteModel(data: SiteBackupData): SiteModel? {
            val endpoint = data.endpoint?.normalized()
                ?: data.endpoints?.firstOrNull()?.normalized()
                ?: return null
            val lines = data.endpoints?.map { it.normalized() }
            val remark = data.remark ?: endpoint.remark ?: ""
            return SiteModel.builder()
                .endpoint(endpoint.withRemark(endpoint.remark ?: remark))
                .endpoints(lines?.map {
                    SiteLineModel.builder()
                        .endpoint(it)
                        .remark(it.remark ?: remark)
                        .build()
                })
                .user(data.user ?: UserModel())
                .sync(true)
                .showSensitive(false)
                .serverType(toServerType(data.type))
                .build()
        }

        /**
         * Rewrites every site's user.siteId in place, keeping a non-blank id and otherwise
         * deriving one. Duplicates get a suffix in list order; two sites with id "a" become "a"
         * and "a#2".
         */
        private fun normalizeSiteIds(sites: List<SiteModel>?) {
            if (sites == null) return
            val usedIds = LinkedHashSet<String>()
            sites.forEachIndexed { index, site ->
                if (site.user == null) site.user = UserModel()
                val baseId = site.user?.siteId.takeIf { !it.isNullOrBlank() }
                    ?: fallbackSiteId(site, index)
                site.user?.siteId = uniqueSiteId(baseId, usedIds)
            }
        }

        /**
         * Returns the list entry that matches the current site, so edits through site also reach
         * sites. An unmatched site keeps its own object but gets a non-blank siteId that is unique
         * against the list's ids. That set is a copy, so the list itself is not altered.
         */
        private fun normalizeCurrentSite(currentSite: SiteModel?, sites: List<SiteModel>?): SiteModel? {
            if (currentSite == null) return null
            val linkedSite = sites?.firstOrNull { it.matchesSite(currentSite) }
            if (linkedSite != null) return linkedSite
            if (currentSite.user == null) currentSite.user = UserModel()
            if (currentSite.user?.siteId.isNullOrBlank()) {
                val usedIds = sites?.mapNotNull { it.user?.siteId }?.toMutableSet() ?: mutableSetOf()
                currentSite.user?.siteId = uniqueSiteId(fallbackSiteId(currentSite, 0), usedIds)
            }
            return currentSite
        }

        /**
         * Compares endpoint protocol, host, port and path plus the username and user id. Remark
         * and server type are ignored.
         */
        private fun SiteModel.matchesSite(other: SiteModel): Boolean {
            return endpoint?.protocol == other.endpoint?.protocol
                && endpoint?.host == other.endpoint?.host
                && endpoint?.port == other.endpoint?.port
                && endpoint?.path == other.endpoint?.path
                && user?.username == other.user?.username
                && user?.id == other.user?.id
        }

        /**
         * Joins the non-null parts with ":"; a blank server-type string is omitted. For Emby over
         * https to host h, port 443, with no path, username u and id 7, this gives
         * "emby:https:h:443:u:7". If everything is missing, it falls back to
         * "restored-site-<index>".
         */
        private fun fallbackSiteId(site: SiteModel, index: Int): String {
            val endpoint = site.endpoint
            return listOf(
                backupValue(site.serverType).takeIf(String::isNotBlank),
                endpoint?.protocol,
                endpoint?.host,
                endpoint?.port?.toString(),
                endpoint?.path,
                site.user?.username,
                site.user?.id,
            ).filterNotNull().joinToString(":").takeIf(String::isNotBlank) ?: "restored-site-$index"
        }

        /**
         * Set.add returns false when the id is taken, so suffixes count up from 2. With {a, a#2}
         * already used, base "a" becomes "a#3". The chosen id is added to usedIds.
         */
        private fun uniqueSiteId(baseId: String, usedIds: MutableSet<String>): String {
            var candidate = baseId
            var suffix = 2
            while (!usedIds.add(candidate)) {
                candidate = "$baseId#$suffix"
                suffix++
            }
            return candidate
        }

        /**
         * The default port follows the original protocol: a null protocol gives https on 443, and
         * "http" without a port gives 80. A missing path becomes an empty string.
         */
        private fun SiteEndpointModel.normalized(): SiteEndpointModel {
            return withProtocol(protocol ?: "https")
                .withPort(port ?: if (protocol == "http") 80 else 443)
                .withPath(path ?: "")
        }

        private fun toSiteBackupData(site: SiteModel): SiteBackupData {
            val endpoint = site.endpoint?.normalized()
            return SiteBackupData.builder()
                .type(backupValue(site.serverType))
                .remark(site.remark ?: endpoint?.remark)
                .endpoint(endpoint)
                .endpoints(backupEndpoints(site))
                .user(site.user)
                .build()
        }

        /**
         * Prefers the site's lines, each remark taken from the line and then from its endpoint;
         * lines without an endpoint are skipped. If no lines are left, it uses the main endpoint
         * with the site remark. With neither, it returns null.
         */
        private fun backupEndpoints(site: SiteModel): List<SiteEndpointModel>? {
            val siteEndpoints = site.endpoints?.mapNotNull { line ->
                line.endpoint?.normalized()?.withRemark(line.remark ?: line.endpoint?.remark)
            }?.takeIf { it.isNotEmpty() }
            if (siteEndpoints != null) return siteEndpoints

            return site.endpoint?.normalized()?.let {
                listOf(it.withRemark(site.remark ?: it.remark))
            }
        }

        /**
         * Null or unlisted types give "". toServerType reads these strings back, so both mappings
         * must change together.
         */
        private fun backupValue(type: ServerType?): String {
            return when (type) {
                ServerType.Emby -> "emby"
                ServerType.Jellyfin -> "jellyfin"
                ServerType.Plex -> "plex"
                ServerType.OneDrive -> "onedrive"
                ServerType.WebDAV -> "webdav"
                ServerType.Alist -> "alist"
                ServerType.IPTV -> "iptv"
                ServerType.iPlay -> "iplay"
                ServerType.PageSource -> "pagesource"
                ServerType.Cloud189 -> "189cloud"
                ServerType.Local -> "local"
                else -> ""
            }
        }

        /**
         * Matching ignores case and also accepts alternative spellings for PageSource and
         * Cloud189. Anything unknown, including null, becomes None.
         */
        private fun toServerType(type: String?): ServerType {
            return when (type?.lowercase(Locale.ROOT)) {
                "emby" -> ServerType.Emby
                "jellyfin" -> ServerType.Jellyfin
                "plex" -> ServerType.Plex
                "onedrive" -> ServerType.OneDrive
                "webdav" -> ServerType.WebDAV
                "alist" -> ServerType.Alist
                "iptv" -> ServerType.IPTV
                "iplay" -> ServerType.iPlay
                "pagesource", "page_source", "page-source" -> ServerType.PageSource
                "189cloud", "cloud189", "189" -> ServerType.Cloud189
                "local" -> ServerType.Local
                else -> ServerType.None
            }
        }
        
        /**
         * Concurrent collections are used because these caches are written from IO coroutines and
         * read from callers' threads.
         */
        private fun createDataSource(): DataSource = DataSource.builder()
            .albums(CopyOnWriteArrayList<AlbumModel>())
            .resume(CopyOnWriteArrayList<MediaModel>())
            .albumMedias(ConcurrentHashMap<String, CopyOnWriteArrayList<MediaModel>>())
            .mediaMap(ConcurrentHashMap<String, MediaModel>())
            .seasonEpisodes(ConcurrentHashMap<String, CopyOnWriteArrayList<MediaModel>>())
            .seriesSeasons(ConcurrentHashMap<String, CopyOnWriteArrayList<MediaModel>>())
            .build()

        /**
         * A store missing from storage is created empty and saved; its api stays null until a site
         * is switched to. An existing store gets unique site ids and a relinked current site, then
         * its API is set up and missing caches are created before it is saved back. With no
         * current site, the type is None, so setupApi only logs.
         */
        fun create(): SiteStore {
            val kv = Bean.XGET(IKVStorage::class.java)
            val store = kv?.getObject(K_STORE_KEY, SiteStore::class.java)
            if (store == null) {
                val newStore = SiteStore()
                kv?.setObject(K_STORE_KEY, newStore)
                return newStore
            }
            val serverType = store.site?.serverType ?: ServerType.None
            normalizeSiteIds(store.sites)
            store.site = normalizeCurrentSite(store.site, store.sites)
            store.setupApi(serverType, store.site)
            if (store.dataSource == null) store.dataSource = createDataSource()
            store.save()
            return store
        }
    }
}
