/*
 * Serves the app's suspend data-source interface from a Jellyfin server. Each call reads the user
 * id, token and base URL from siteModel and calls JellyfinApiService inside safeApiCall. It then
 * turns EmbyMediaModel answers into MediaModel, building image URLs in the Jellyfin layout with no
 * "emby/" prefix. login needs no site, but every other user-bound call needs siteModel to be set
 * first, either through the property or through setSiteModel.
 */
package top.bravelix.app.iplay.api.jellyfin

import com.squareup.moshi.Moshi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import top.bravelix.app.iplay.api.emby.EmbyAuthenticationException
import top.bravelix.app.iplay.api.emby.EmbyDeviceProfile
import top.bravelix.app.iplay.api.emby.EmbyMediaModel
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.api.emby.EmbyPlaybackData
import top.bravelix.app.iplay.api.emby.EmbyPlaybackInfoRequest
import top.bravelix.app.iplay.api.emby.EmbyPlaybackModel
import top.bravelix.app.iplay.api.emby.EmbySiteInfo
import top.bravelix.app.iplay.api.emby.EmbyUserData
import top.bravelix.app.iplay.api.emby.safeApiCall
import top.bravelix.app.iplay.api.emby.toSiteModel
import top.bravelix.app.iplay.api.emby.validateAuthToken
import top.bravelix.app.iplay.api.emby.validateUserId
import top.bravelix.app.iplay.common.api.IDataSourceApiSuspend
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.ImageType
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel

/**
 * A Jellyfin server behind the store. Libraries, latest items, seasons, episodes and resume are all
 * item queries, as JellyfinApi maps them.
 */
class JellyfinApiRepository(val apiService: JellyfinApiService) : IDataSourceApiSuspend {

    // Kotlin callers assign the property; Java and the interface use setSiteModel.
    @set:JvmName("assignSiteModel")
    var siteModel: SiteModel? = null

    /**
     * Both routes write the same backing property.
     */
    override fun setSiteModel(site: SiteModel) {
        siteModel = site
    }

    /**
     * The check runs on every access. If the value is still null afterwards, !! throws
     * NullPointerException.
     */
    private val userId: String
        get() = siteModel?.user?.id.also { validateUserId(it) }!!

    private val token: String
        get() = siteModel?.user?.accessToken.also { validateAuthToken(it) }!!

    private val baseUrl: String
        get() = siteModel?.endpoint?.baseUrl?.removeSuffix("/") ?: ""

    /**
     * server is used only to build the returned SiteModel, since apiService is already bound to a
     * base URL.
     */
    suspend fun login(server: String, username: String, password: String): SiteModel = safeApiCall {
        val result = apiService.login(mapOf("Username" to username, "Pw" to password))
        // A blank token or user id counts as a failed login even when the HTTP call succeeded.
        if (result.accessToken.isNullOrBlank() || result.user?.id.isNullOrBlank()) {
            throw EmbyAuthenticationException("Login failed: no access token")
        }
        result.toSiteModel(server, username, password)
    }

    override suspend fun getSiteInfo(): EmbySiteInfo = safeApiCall { apiService.getSiteInfo() }

    override suspend fun getAlbums(): List<AlbumModel> = safeApiCall {
        apiService.getAlbums(userId, token).items.map {
            // The tag is appended only when present, so id "7" with tag "t" gives
            // "…/Items/7/Images/Primary?tag=t".
            AlbumModel.builder()
                .id(it.id)
                .title(it.name)
                .type(it.collectionType)
                .backdrop("$baseUrl/Items/${it.id}/Images/Primary" + (it.primary?.let { tag -> "?tag=$tag" } ?: ""))
                .build()
        }
    }

    /**
     * Asks for the 16 newest items of the library by creation date.
     */
    override suspend fun getAlbumLatestMedias(id: String): List<MediaModel> = getMedias(
        mapOf("ParentId" to id, "Limit" to "16", "SortBy" to "DateCreated", "SortOrder" to "Descending")
    )

    override suspend fun getMediasCount(query: Map<String, String?>): Int = safeApiCall {
        // This four-argument call resolves to a different function, not to this override.
        // present() drops null values first.
        getMediasCount(query.present(), userId, token)
    }

    override suspend fun getMedias(query: Map<String, String?>): List<MediaModel> = safeApiCall {
        // This call also resolves to a different four-argument getMedias, not to this one-argument
        // override.
        getMedias(query.present(), userId, token, baseUrl)
    }

    /**
     * Every page of the query.
     */
    override suspend fun getAllMedias(query: Map<String, String?>): List<MediaModel> = safeApiCall {
        getAllMedias(query.present(), userId, token, baseUrl).map { it.toMediaModel() }
    }

    override suspend fun getSeasons(seriesId: String): List<MediaModel> =
        getMedias(mapOf("ParentId" to seriesId, "IncludeItemTypes" to "Season", "SortBy" to "SortName"))

    /**
     * seriesId is not sent; the season id alone selects the episodes.
     */
    override suspend fun getEpisodes(seriesId: String, seasonId: String): List<MediaModel> =
        getMedias(mapOf("ParentId" to seasonId, "IncludeItemTypes" to "Episode", "SortBy" to "SortName"))

    /**
     * Asks for resumable items, the most recently played first.
     */
    override suspend fun getResume(): List<MediaModel> =
        getMedias(mapOf("Filters" to "IsResumable", "SortBy" to "DatePlayed", "SortOrder" to "Descending"))

    override suspend fun getDetail(id: String): MediaModel = safeApiCall {
        // buildImage has to run before toMediaModel, because toMediaModel copies the image it
        // sets.
        apiService.getDetail(userId, id, token).also { it.buildImage(baseUrl, ImageType.Jellyfin) }.toMediaModel()
    }

    override suspend fun getSimilar(id: String): List<MediaModel> = safeApiCall {
        apiService.getSimilar(id, userId, token).items.toMediaModels()
    }

    override suspend fun getRecommendations(): List<MediaModel> = safeApiCall {
        apiService.getRecommendations(userId, token).items.toMediaModels()
    }

    /**
     * Stream URLs are made absolute; a source the server gives no stream URL for plays the file as
     * stored (Videos/{id}/stream, static).
     */
    override suspend fun getPlayback(id: String): EmbyPlaybackModel = safeApiCall {
        // The device profile is serialized by its own Moshi adapter and sent as a raw JSON body.
        val body = playbackInfoAdapter.toJson(EmbyPlaybackInfoRequest(EmbyDeviceProfile()))
            .toRequestBody("application/json".toMediaType())
        // The fallback below is assigned after buildUrl, so it is stored as written.
        apiService.getPlayback(id, userId, token, body).also { playback ->
            playback.buildUrl(baseUrl)
            playback.mediaSources?.forEach {
                // Only a null URL is replaced; an empty one stays as it is.
                if (it.directStreamUrl == null) {
                    // For item "42", source "ms1" and token "tok" this gives
                    // "…/Videos/42/stream?static=true&MediaSourceId=ms1&api_key=tok". The token
                    // goes in the query so the player can open the URL without the header.
                    it.directStreamUrl = "$baseUrl/Videos/$id/stream?static=true&MediaSourceId=${it.id}&api_key=$token"
                }
            }
        }
    }

    /**
     * A POST adds the favorite and a DELETE removes it; both answer the updated user data.
     */
    override suspend fun markFavorite(id: String, isFavorite: Boolean): EmbyUserData = safeApiCall {
        if (isFavorite) apiService.markFavorite(userId, id, token) else apiService.unmarkFavorite(userId, id, token)
    }

    override suspend fun trackPlay(state: MediaPlayState, data: EmbyModel.EmbyPlaybackData): Any = safeApiCall {
        // OPENING posts to Sessions/Playing, and every other state posts to
        // Sessions/Playing/Progress.
        val path = if (state == MediaPlayState.OPENING) "" else "Progress"
        apiService.trackPlay(path, token, EmbyPlaybackData.from(data))
    }

    override fun preferedPageSize(): Int = PAGE_SIZE

    /**
     * Mutates each item in place: it trims the name, builds the Jellyfin image URLs, and only then
     * converts.
     */
    private fun List<EmbyMediaModel>.toMediaModels(): List<MediaModel> = map {
        it.name = it.name?.trim()
        it.buildImage(baseUrl, ImageType.Jellyfin)
        it.toMediaModel()
    }

    /**
     * Turns {"ParentId":"1","Limit":null} into {"ParentId":"1"}, since Retrofit's QueryMap does
     * not accept null values.
     */
    private fun Map<String, String?>.present(): Map<String, String> =
        entries.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    companion object {
        const val PAGE_SIZE = 50

        // Built once and shared by every repository instance.
        private val playbackInfoAdapter = Moshi.Builder().build().adapter(EmbyPlaybackInfoRequest::class.java)
    }
}
