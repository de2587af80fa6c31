package top.bravelix.app.iplay.api.emby

import com.squareup.moshi.Moshi
import java.net.URL
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import top.bravelix.app.iplay.common.api.IDataSourceApiSuspend
import top.bravelix.app.iplay.common.model.SiteEndpointModel
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.UserModel

/**
 * An Emby server behind the store. The user id and access token come from the site's user; image
 * and stream URLs are made absolute against the site's base URL.
 */
class EmbyApiRepository(val apiService: EmbyApiService) : IDataSourceApiSuspend {

    // Kotlin callers assign the property; Java and the interface use setSiteModel.
    @set:JvmName("assignSiteModel")
    var siteModel: SiteModel? = null

    override fun setSiteModel(site: SiteModel) {
        siteModel = site
    }

    private val userId: String
        get() = siteModel?.user?.id.also { validateUserId(it) }!!

    private val token: String
        get() = siteModel?.user?.accessToken.also { validateAuthToken(it) }!!

    private val baseUrl: String
        get() = siteModel?.endpoint?.baseUrl?.removeSuffix("/") ?: ""

    /**
     * The returned site holds the server's address, the user's id and token, and the server id as
     * the site id. The caller sets the server type and remark.
     */
    suspend fun login(server: String, username: String, password: String): SiteModel = safeApiCall {
        val result = apiService.login(username, password)
        if (result.accessToken.isNullOrBlank() || result.user?.id.isNullOrBlank()) {
            throw EmbyAuthenticationException("Login failed: no access token")
        }
        result.toSiteModel(server, username, password)
    }

    override suspend fun getSiteInfo(): EmbySiteInfo = safeApiCall { apiService.getSiteInfo() }

    /**
     * Library views; the cover is the view's primary image.
     */
    override suspend fun getAlbums(): List<AlbumModel> = safeApiCall {
        apiService.getAlbums(userId, token).items.map {
            AlbumModel.builder()
                .id(it.id)
                .title(it.name)
                .type(it.collectionType)
                .backdrop(
                    "$baseUrl/emby/Items/${it.id}/Images/Primary" + (it.primary?.let { tag -> "?tag=$tag" } ?: "")
                )
                .build()
        }
    }

    override suspend fun getAlbumLatestMedias(id: String): List<MediaModel> = safeApiCall {
        convertToJavaMediaModelList(apiService.getAlbumLatestMedias(userId, token, parentId = id))
    }

    override suspend fun getMediasCount(query: Map<String, String?>): Int = safeApiCall {
        loadMediasCount(userId, token, query.present())
    }

    override suspend fun getMedias(query: Map<String, String?>): List<MediaModel> = safeApiCall {
        loadMedias(userId, token, baseUrl, query.present())
    }

    /**
     * Every page of the query, fetched in parallel after the first.
     */
    override suspend fun getAllMedias(query: Map<String, String?>): List<EmbyMediaModel> = safeApiCall {
        loadAllMedias(userId, token, baseUrl, query.present())
    }

    override suspend fun getDetail(id: String): MediaModel = safeApiCall {
        apiService.getDetail(userId, id, token).also { it.buildImage(baseUrl) }.toMediaModel()
    }

    override suspend fun getSimilar(id: String): List<MediaModel> = safeApiCall {
        convertToJavaMediaModelList(apiService.getSimilar(id, userId, token).items)
    }

    suspend fun getRecommendationsInternal(): List<EmbyMediaModel> = safeApiCall {
        apiService.getRecommendations(token, userId = userId).items.onEach { it.buildImage(baseUrl) }
    }

    override suspend fun getRecommendations(): List<MediaModel> =
        convertToJavaMediaModelList(getRecommendationsInternal())

    /**
     * Stream URLs come back relative to the server's "emby" root and are made absolute here.
     */
    override suspend fun getPlayback(id: String): EmbyPlaybackModel = safeApiCall {
        val body = playbackInfoAdapter.toJson(EmbyPlaybackInfoRequest(EmbyDeviceProfile()))
            .toRequestBody("application/json".toMediaType())
        apiService.getPlayback(id, userId = userId, token = token, deviceProfileJson = body)
            .also { it.buildUrl("$baseUrl/emby") }
    }

    // Resume, seasons and episodes come back in the wire form (images built); the store and the
    // adapter convert them.
    override suspend fun getResume(): List<EmbyMediaModel> = safeApiCall {
        apiService.getResume(userId, token).items.onEach { it.buildImage(baseUrl) }
    }

    override suspend fun getSeasons(seriesId: String): List<EmbyMediaModel> = safeApiCall {
        apiService.getSeasons(seriesId, token, userId).items.onEach { it.buildImage(baseUrl) }
    }

    override suspend fun getEpisodes(seriesId: String, seasonId: String): List<EmbyMediaModel> = safeApiCall {
        apiService.getEpisodes(seriesId, token, userId, seasonId).items.onEach { it.buildImage(baseUrl) }
    }

    override suspend fun markFavorite(id: String, isFavorite: Boolean): EmbyUserData = safeApiCall {
        if (isFavorite) apiService.markFavorite(userId, id, token) else apiService.unmarkFavorite(userId, id, token)
    }

    /**
     * Opening starts a play session (Sessions/Playing), later reports are progress; pausing is a
     * progress report with IsPaused set.
     */
    override suspend fun trackPlay(state: MediaPlayState, data: EmbyModel.EmbyPlaybackData): Any = safeApiCall {
        val path = when (state) {
            MediaPlayState.OPENING -> ""
            MediaPlayState.PLAYING, MediaPlayState.PAUSED -> "Progress"
        }
        apiService.trackPlay(path, token, EmbyPlaybackData.from(data))
    }

    override fun preferedPageSize(): Int = PAGE_SIZE

    fun convertToJavaMediaModelList(list: List<EmbyMediaModel>): List<MediaModel> = list.map {
        it.name = it.name?.trim()
        it.buildImage(baseUrl)
        it.toMediaModel()
    }

    fun convertToJavaPlaybackModel(model: EmbyPlaybackModel): EmbyModel.EmbyPlaybackModel =
        model.toMediaPlaybackModel()

    // Query values the caller left null are not sent.
    private fun Map<String, String?>.present(): Map<String, String> =
        entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    companion object {
        const val PAGE_SIZE = 50

        private val playbackInfoAdapter = Moshi.Builder().build().adapter(EmbyPlaybackInfoRequest::class.java)
    }
}

/**
 * The site an Emby-style login answer gives (Emby and Jellyfin answer alike): the user, and the address logged into.
 */
internal fun EmbyUserModel.toSiteModel(server: String, username: String, password: String): SiteModel {
    val url = URL(server)
    return SiteModel.builder()
        .user(
            UserModel.builder()
                .id(user?.id)
                .siteId(serverId)
                .username(username)
                .password(password)
                .accessToken(accessToken)
                .build()
        )
        .endpoint(
            SiteEndpointModel.builder()
                .protocol(url.protocol)
                .host(url.host)
                .port(if (url.port == -1) url.defaultPort else url.port)
                .path(url.path.removeSuffix("/"))
                .build()
        )
        .build()
}
