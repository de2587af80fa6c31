/*
 * Connects the app's data-source interfaces to a remote media service. The static login sends the
 * credentials as a Basic header and builds a SiteModel from the reply and the server URL. Each
 * instance then sends that model's access token with every request. Each suspend method that
 * fetches data first checks the site model, runs the call inside safeApiCall, checks the response
 * and maps the items into app models. Each Consumer-based overload passes a constant value (null,
 * Unit, zero or an empty list) to its completion without any request, and so do several suspend
 * overloads. The site model must be given through the constructor or setSiteModel before any
 * fetching method runs.
 */
package top.bravelix.app.iplay.api.iplay

import java.net.URL
import java.util.function.Consumer
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.api.emby.EmbyPlaybackModel
import top.bravelix.app.iplay.api.emby.toPlaybackModel
import top.bravelix.app.iplay.common.api.IDataSourceApi
import top.bravelix.app.iplay.common.api.IDataSourceApiSuspend
import top.bravelix.app.iplay.common.model.SiteEndpointModel
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.UserModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * iPlay API Repository Implementation
 * Implements the IDataSourceApi interfaces on top of the iPlay API service
 */
class iPlayApiRepository: IDataSourceApi, IDataSourceApiSuspend {

    companion object {
        /**
         * buildSearchParams divides StartIndex by this to get a page number, and preferedPageSize
         * reports it to callers, so page sizes on both sides agree.
         */
        private const val PAGE_SIZE = 26

        /**
         * Perform login with server, username and password
         */
        @JvmStatic
        fun login(
            server: String,
            username: String,
            password: String,
            completion: Consumer<Any?>
        ) {
            completion.accept(null)
        }

        /**
         * Suspend login function
         */
        suspend fun login(server: String, username: String, password: String): SiteModel {
            // The header value is built from "username:password" and stored below as the user's
            // access token, so every later instance call authenticates with this same Basic
            // header.
            val basicAuth = "Basic " + top.bravelix.app.iplay.util.Base64Util.encode("$username:$password")

            try {
                // This static method has no repository instance to use, so it builds a service for
                // the given server.
                val apiService = iPlayRetrofitConfig.createiPlayApiService(server)
                val response = apiService.getPublicInfo(basicAuth)

                // Both a 200 code and non-null data are needed; anything else is raised as
                // iPlayServerException carrying the server's message.
                if (response.code == 200 && response.data != null) {
                    // A malformed server string makes the URL constructor throw, and the catch
                    // below wraps that in iPlayAuthenticationException.
                    val baseUrl = URL(server)

                    return SiteModel.builder()
                        .user(
                            UserModel.builder()
                                .id("")
                                .siteId(response.data.id)
                                .username(username)
                                .password(password)
                                .accessToken(basicAuth)
                                .build()
                        )
                        .endpoint(
                            SiteEndpointModel.builder()
                                .host(baseUrl.host)
                                .port(if (baseUrl.port == -1) {
                                    if (baseUrl.protocol == "https") 443 else 80
                                } else baseUrl.port)
                                .protocol(baseUrl.protocol)
                                .path(baseUrl.path ?: "/")
                                .build()
                        )
                        .build()
                } else {
                    throw iPlayServerException(response.code, "Login failed: ${response.message}")
                }
            } catch (e: Exception) {
                // Exceptions that are already iPlayApiException pass through unchanged; any other
                // failure, such as a bad URL, is wrapped with the original kept as the cause.
                if (e is iPlayApiException) {
                    throw e
                } else {
                    throw iPlayAuthenticationException("Login failed", e)
                }
            }
        }
    }

    /**
     * Supplied by the constructor; every instance request goes through this service.
     */
    private val apiService: iPlayApiService

    /**
     * The JVM setter is renamed because the generated setSiteModel would clash with the overridden
     * setSiteModel(SiteModel) below.
     */
    @set:JvmName("assignSiteModel")
    var siteModel: SiteModel? = null

    constructor(apiService: iPlayApiService, siteModel: SiteModel? = null) {
        this.apiService = apiService
        this.siteModel = siteModel
    }

    /**
     * A complete model (endpoint, access token and user) must be set here or in the constructor
     * before any fetching suspend method runs.
     */
    override fun setSiteModel(site: SiteModel) {
        this.siteModel = site
    }

    override fun getSiteInfo(completion: Consumer<Any?>) {
        completion.accept(Unit)
    }

    override suspend fun getSiteInfo(): Any {
        validateSiteModel()
        return safeApiCall {
            // The !! relies on validateSiteModel having just thrown if siteModel was null.
            val response = apiService.getPublicInfo(siteModel!!.accessToken)
            validateResponse(response)
            // Returns Unit when no data comes back, because the return type is the non-null Any.
            response.data ?: Unit
        }
    }

    override fun getAlbums(completion: Consumer<List<AlbumModel>>) {
        completion.accept(emptyList())
    }

    override suspend fun getAlbums(): List<AlbumModel> {
        validateSiteModel()
        return safeApiCall {
            val response = apiService.getAlbums(siteModel!!.accessToken)
            validateResponse(response)
            // Every album gets the fixed type "album", and its backdrop is null when the album has
            // no image.
            response.data?.map { album ->
                AlbumModel.builder()
                    .id(album.id)
                    .title(album.name)
                    .type("album")
                    .backdrop(album.image?.backdrop)
                    .build()
            } ?: emptyList()
        }
    }

    override fun getAlbumLatestMedias(
        id: String,
        completion: Consumer<List<MediaModel>>
    ) {
        completion.accept(emptyList())
    }

    override suspend fun getAlbumLatestMedias(id: String): List<MediaModel> {
        validateSiteModel()
        return safeApiCall {
            val response = apiService.getAlbumLatestMedias(id, siteModel!!.accessToken)
            validateResponse(response)
            response.data?.map { media ->
                val mediaModel = media.toMediaModel()
                // Latest media are always shown with the Backdrop layout.
                mediaModel.layoutType = MediaLayoutType.Backdrop
                mediaModel
            } ?: emptyList()
        }
    }

    override fun getMediasCount(
        query: Map<String, String?>,
        completion: Consumer<Int>
    ) {
        completion.accept(0)
    }

    override suspend fun getMediasCount(
        query: Map<String, String?>
    ): Int {
        validateSiteModel()
        return safeApiCall {
            // An absent or null ParentId counts the album with id "0".
            val albumId = query["ParentId"] ?: "0"
            val response = apiService.getMediasCount(albumId, siteModel!!.accessToken)
            validateResponse(response)
            response.data ?: 0
        }
    }

    override fun getMedias(
        query: Map<String, String?>,
        completion: Consumer<List<MediaModel>>
    ) {
        completion.accept(emptyList())
    }

    override suspend fun getMedias(
        query: Map<String, String?>
    ): List<MediaModel> {
        validateSiteModel()
        return safeApiCall {
            // Translates the app's query keys into the service's parameter names.
            val params = buildSearchParams(query)
            val response = apiService.getMedias(siteModel!!.accessToken, params)
            validateResponse(response)
            response.data?.map { media ->
                val mediaModel = media.toMediaModel()
                // Backdrop is used only for results filtered by person or album; other results
                // keep the layout toMediaModel gave them.
                if (query["PersonIds"] != null || query["ParentId"] != null) {
                    mediaModel.layoutType = MediaLayoutType.Backdrop
                }
                mediaModel
            } ?: emptyList()
        }
    }

    override fun getAllMedias(
        query: Map<String, String?>,
        completion: Consumer<Any?>
    ) {
        completion.accept(null)
    }

    override suspend fun getAllMedias(
        query: Map<String, String?>
    ): Any {
        return emptyList<Any>()
    }

    override fun getSeasons(
        seriesId: String,
        completion: Consumer<Any?>
    ) {
        completion.accept(null)
    }

    override suspend fun getSeasons(
        seriesId: String
    ): Any {
        return emptyList<Any>()
    }

    override fun getEpisodes(
        seriesId: String,
        seasonId: String,
        completion: Consumer<Any?>
    ) {
        completion.accept(null)
    }

    override suspend fun getEpisodes(
        seriesId: String,
        seasonId: String
    ): Any {
        return emptyList<Any>()
    }

    override fun getPlayback(id: String, completion: Consumer<Any?>) {
        completion.accept(null)
    }

    override suspend fun getPlayback(id: String): EmbyPlaybackModel {
        validateSiteModel()
        return safeApiCall {
            val response = apiService.getPlaybackSources(siteModel!!.accessToken, id)
            validateResponse(response)
            // The trailing slash is removed so that joining with a source url that starts with "/"
            // gives no double slash.
            val baseUrl = siteModel!!.endpoint.baseUrl.removeSuffix("/")

            val sources = response.data ?: emptyList()
            // The cached MediaModel for this id supplies display names only; if there is no data
            // source or the id is not cached, the names fall back to "Unknown".
            val mediaModel = Bean.XGET(IAppStore::class.java)
                .dataSource?.let { it.mediaMap[id] }
            // Builds an Emby-shaped playback model with session id "0". Each source becomes one
            // media source with one external video stream, and its delivery, path and
            // direct-stream URLs are all base + source.url. The source list is reversed, so the
            // last source the server returned comes first.
            EmbyModel.EmbyPlaybackModel.builder()
                .sessionId("0")
                .mediaSources(
                    sources.map { source ->
                        EmbyModel.EmbyMediaSource.builder()
                            .id(source.name ?: "0")
                            .name(source.name ?: mediaModel?.name ?: "Unknown")
                            .container("manifest")
                            .mediaStreams(
                                listOf(
                                    EmbyModel.EmbyMediaStream.builder()
                                        .type("Video")
                                        .displayTitle(mediaModel?.name ?: "Unknown")
                                        .isExternal(true)
                                        .deliveryUrl(baseUrl + source.url)
                                        .build()
                                )
                            )
                            .path(baseUrl + source.url)
                            .directStreamUrl(baseUrl + source.url)
                            .build()
                    }.reversed()
                )
                .build().toPlaybackModel()
        }
    }

    override fun getResume(completion: Consumer<Any?>) {
        completion.accept(null)
    }

    override suspend fun getResume(): Any {
        return emptyList<Any>()
    }

    override fun getSimilar(id: String, completion: Consumer<Any?>) {
        completion.accept(null)
    }

    override suspend fun getSimilar(id: String): List<MediaModel> {
        validateSiteModel()
        return safeApiCall {
            val response = apiService.getSimilar(siteModel!!.accessToken, id)
            validateResponse(response)
            response.data?.map { media ->
                val mediaModel = media.toMediaModel()
                // Similar items always use the Backdrop layout.
                mediaModel.layoutType = MediaLayoutType.Backdrop
                mediaModel
            } ?: emptyList()
        }
    }

    override fun getDetail(id: String, completion: Consumer<MediaModel?>) {
        completion.accept(null)
    }

    override suspend fun getDetail(id: String): MediaModel {
        validateSiteModel()
        return safeApiCall {
            val response = apiService.getDetail(siteModel!!.accessToken, id)
            validateResponse(response)
            // Missing data raises iPlayGenericException instead of returning an empty model.
            response.data?.toMediaModel() ?: throw iPlayGenericException("Media detail not found")
        }
    }

    override fun markFavorite(id: String, isFavorite: Boolean, completion: Consumer<Any?>) {
        completion.accept(null)
    }

    override suspend fun markFavorite(id: String, isFavorite: Boolean): MediaModel {
        validateSiteModel()
        return safeApiCall {
            // The request carries the media id and the wanted favorite state, and the service
            // replies with the updated media, which is mapped and returned.
            val request = iPlayFavoriteRequest(id, isFavorite)
            val response = apiService.markFavorite(siteModel!!.accessToken, request)
            validateResponse(response)
            response.data?.toMediaModel() ?: throw iPlayGenericException("Failed to update favorite status")
        }
    }

    override fun trackPlay(state: MediaPlayState, data: EmbyModel.EmbyPlaybackData, completion: Consumer<Any?>) {
        completion.accept(null)
    }

    override suspend fun trackPlay(state: MediaPlayState, data: EmbyModel.EmbyPlaybackData): Any {
        return Unit
    }

    override fun getRecommendations(completion: Consumer<Any?>) {
        completion.accept(emptyList<MediaModel>())
    }

    override suspend fun getRecommendations(): List<@JvmWildcard MediaModel> {
        return emptyList()
    }

       /**
     * Validate that site model is properly configured
     */
    private fun validateSiteModel() {
        // Throws when siteModel is null or when its endpoint, token or user is null; every
        // fetching method calls this first so that its later siteModel!! calls hold.
        if (siteModel?.endpoint == null || siteModel?.accessToken == null || siteModel?.user == null) {
            throw iPlayAuthenticationException("Site model is not properly configured")
        }
    }

    /**
     * Validate response and throw appropriate exceptions for error cases
     */
    private fun <T> validateResponse(response: iPlayResponse<T>) {
        // Delegates to the shared utility, which throws for error responses.
        iPlayResponseUtils.validateResponse(response)
    }

    /**
     * Build search parameters for media queries
     */
    private fun buildSearchParams(query: Map<String, String?>): Map<String, String> {
        val params = mutableMapOf<String, String>()

        // Key mapping: SearchTerm→keyword, PersonIds→actorId, ParentId→albumId; absent keys and
        // null values add nothing.
        query["SearchTerm"]?.let { params["keyword"] = it }
        query["PersonIds"]?.let { params["actorId"] = it }
        query["ParentId"]?.let {
            params["albumId"] = it
            // A page is sent only with an album id. Integer division gives StartIndex 30 → 30/26 =
            // page 1 and StartIndex 52 → page 2, a missing StartIndex gives page 0, and a
            // non-numeric StartIndex throws NumberFormatException.
            params["page"] = ((query["StartIndex"]?.toInt() ?: 0) / PAGE_SIZE).toString()
        }

        // Handle filters for favorites
        query["Filters"]?.let { filter ->
            if (filter.contains("IsFavorite")) {
                // This is a substring match, so a value like "IsFavorite,IsPlayed" also sets
                // favorite=true; a Filters value without it adds nothing.
                params["favorite"] = "true"
            }
        }

        return params
    }

    override fun preferedPageSize(): Int {
        // Callers that page by this size make StartIndex a multiple of 26, so the page number
        // above lands exactly on page boundaries.
        return PAGE_SIZE
    }
}
