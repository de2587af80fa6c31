/*
 * Retrofit declarations for the Jellyfin endpoints that JellyfinApiRepository calls. Every
 * user-bound call takes the token as a per-call argument rather than from shared state. List
 * endpoints answer EmbyPageableModel, whose items the repository converts. A single item, a
 * playback answer or user data comes back unwrapped.
 */
package top.bravelix.app.iplay.api.jellyfin

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import top.bravelix.app.iplay.api.emby.EmbyAlbumModel
import top.bravelix.app.iplay.api.emby.EmbyMediaModel
import top.bravelix.app.iplay.api.emby.EmbyPageableModel
import top.bravelix.app.iplay.api.emby.EmbyPlaybackData
import top.bravelix.app.iplay.api.emby.EmbyPlaybackModel
import top.bravelix.app.iplay.api.emby.EmbySiteInfo
import top.bravelix.app.iplay.api.emby.EmbyUserData
import top.bravelix.app.iplay.api.emby.EmbyUserModel

/**
 * Jellyfin speaks Emby's item JSON at the server root (no "emby/" prefix). The token goes in the
 * X-Emby-Token header, which JellyfinDeviceInfoInterceptor folds into the Authorization header.
 */
interface JellyfinApiService {

    /** Body {"Username","Pw"}. */
    @POST("Users/AuthenticateByName")
    suspend fun login(@Body credentials: Map<String, String>): EmbyUserModel

    /**
     * Needs no token, so it works before login.
     */
    @GET("System/Info/Public")
    suspend fun getSiteInfo(): EmbySiteInfo

    /**
     * The query map carries every filter, sort and paging option the repository passes.
     */
    @GET("Users/{userId}/Items")
    suspend fun getMedias(
        @Path("userId") userId: String,
        @Header("X-Emby-Token") token: String,
        @QueryMap queries: Map<String, String>
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * Uses the same path, parameters and answer type as getMedias.
     */
    @GET("Users/{userId}/Items")
    suspend fun getMediasCount(
        @Path("userId") userId: String,
        @Header("X-Emby-Token") token: String,
        @QueryMap queries: Map<String, String>
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * The user's libraries, which the repository turns into albums.
     */
    @GET("Users/{userId}/Views")
    suspend fun getAlbums(
        @Path("userId") userId: String,
        @Header("X-Emby-Token") token: String
    ): EmbyPageableModel<EmbyAlbumModel>

    /**
     * Answers one item, not a page.
     */
    @GET("Users/{userId}/Items/{id}")
    suspend fun getDetail(
        @Path("userId") userId: String,
        @Path("id") id: String,
        @Header("X-Emby-Token") token: String
    ): EmbyMediaModel

    /**
     * Unless overridden, asks for 16 items with the aspect ratio, year and overview fields.
     */
    @GET("Items/{id}/Similar")
    suspend fun getSimilar(
        @Path("id") id: String,
        @Query("UserId") userId: String,
        @Header("X-Emby-Token") token: String,
        @Query("Limit") limit: String = "16",
        @Query("Fields") fields: String = "PrimaryImageAspectRatio,ProductionYear,Overview"
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * By default asks for 20 movies and series from all libraries, favorites first and then
     * random.
     */
    @GET("Items")
    suspend fun getRecommendations(
        @Query("UserId") userId: String,
        @Header("X-Emby-Token") token: String,
        @Query("SortBy") sortBy: String = "IsFavoriteOrLiked,Random",
        @Query("IncludeItemTypes") includeItemTypes: String = "Movie,Series",
        @Query("Limit") limit: String = "20",
        @Query("Recursive") recursive: String = "true",
        @Query("Fields") fields: String = "PrimaryImageAspectRatio,ProductionYear,Overview"
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * The body is prebuilt JSON, so no converter touches it. The static header names its type.
     */
    @POST("Items/{id}/PlaybackInfo")
    @Headers("Content-Type: application/json")
    suspend fun getPlayback(
        @Path("id") id: String,
        @Query("UserId") userId: String,
        @Header("X-Emby-Token") token: String,
        @Body deviceProfileJson: RequestBody
    ): EmbyPlaybackModel

    /**
     * Uses the same path as unmarkFavorite; only the HTTP method differs.
     */
    @POST("Users/{userId}/FavoriteItems/{id}")
    suspend fun markFavorite(
        @Path("userId") userId: String,
        @Path("id") id: String,
        @Header("X-Emby-Token") token: String
    ): EmbyUserData

    /**
     * Removes the item from the user's favorites and answers the updated user data.
     */
    @DELETE("Users/{userId}/FavoriteItems/{id}")
    suspend fun unmarkFavorite(
        @Path("userId") userId: String,
        @Path("id") id: String,
        @Header("X-Emby-Token") token: String
    ): EmbyUserData

    /** playState "" starts a session, "Progress" reports progress. */
    @POST("Sessions/Playing/{playState}")
    suspend fun trackPlay(
        @Path("playState") playState: String,
        @Header("X-Emby-Token") token: String,
        @Body playbackData: EmbyPlaybackData
    )
}
