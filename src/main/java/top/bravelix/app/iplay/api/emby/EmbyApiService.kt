/*
 * Declares the Emby server endpoints as a Retrofit interface: each suspend function becomes one
 * HTTP request, its relative path is resolved against the Retrofit base URL, and the response is
 * converted into the named model. login and getSiteInfo are the only calls sent without a token.
 * Every other call carries X-Emby-Token as a query parameter, and most also take a user id, so
 * both must be obtained before browsing, playback or favorites. Numeric and boolean parameters are
 * all typed as String and sent as query text.
 */
package top.bravelix.app.iplay.api.emby

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface EmbyApiService {

    /**
     * Credentials travel in a form-encoded body as the Username and Pw fields, not in the URL;
     * Retrofit URL-encodes each value, so characters such as & or = in a password stay intact.
     */
    @POST("emby/Users/authenticatebyname")
    @FormUrlEncoded
    suspend fun login(
        @Field("Username") username: String,
        @Field("Pw") password: String
    ): EmbyUserModel

    /**
     * Filters, sorting and paging are whatever the caller puts in the queries map; each entry
     * becomes one extra query parameter next to the token.
     */
    @GET("emby/Users/{userId}/Items")
    suspend fun getMedias(
        @Path("userId") userId: String,
        @Query("X-Emby-Token") token: String,
        @QueryMap
        queries: Map<String, String>
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * Sends exactly the same request and expects the same pageable model as getMedias; any
     * difference in the result comes solely from the queries map the caller passes.
     */
    @GET("emby/Users/{userId}/Items")
    suspend fun getMediasCount(
        @Path("userId") userId: String,
        @Query("X-Emby-Token") token: String,
        @QueryMap
        queries: Map<String, String>
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * Lists the user's Views, parsed as a pageable list of album models.
     */
    @GET("emby/Users/{userId}/Views")
    suspend fun getAlbums(
        @Path("userId") userId: String,
        @Query("X-Emby-Token") token: String
    ): EmbyPageableModel<EmbyAlbumModel>

    /**
     * Unlike the other listing calls, this one returns a bare JSON array rather than a pageable
     * wrapper. parentId has no default but follows the defaulted limit, so Kotlin callers must
     * pass it by name, or also pass limit, to keep limit at "16".
     */
    @GET("emby/Users/{userId}/Items/Latest")
    suspend fun getAlbumLatestMedias(
        @Path("userId") userId: String,
        @Query("X-Emby-Token") token: String,
        @Query("Limit") limit: String = "16",
        @Query("ParentId") parentId: String,
        @Query("Recursive") recursive: String = "true",
        @Query("Fields") fields: String = "CommunityRating,BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate"

    ): List<EmbyMediaModel>

    /**
     * The item id goes in the path and the user goes in the UserId query parameter; the defaults
     * ask for at most 16 Video results with an ImageTypeLimit of 1.
     */
    @GET("emby/Items/{id}/Similar")
    suspend fun getSimilar(
        @Path("id") id: String,
        @Query("UserId") uid: String,
        @Query("X-Emby-Token") token: String,
        @Query("Recursive") recursive: String = "true",
        @Query("Fields") fields: String = "CommunityRating,BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate",
        @Query("ImageTypeLimit") imageTypeLimit: String = "1",
        @Query("EnableImageTypes") enableImageTypes: String = "Primary,Backdrop,Thumb",
        @Query("MediaTypes") mediaTypes: String = "Video",
        @Query("Limit") limit: String = "16"
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * Takes neither a token nor a user id, so it can be called before login.
     */
    @GET("emby/system/info/public")
    suspend fun getSiteInfo(): EmbySiteInfo

    /**
     * The body is a ready-made RequestBody, so the caller must serialize the device profile JSON
     * itself and no converter runs on it. userId and token have no defaults and come after several
     * defaulted queries, so callers who keep those defaults must pass them by name.
     */
    @POST("emby/Items/{id}/PlaybackInfo")
    @Headers("Content-Type: application/json")
    suspend fun getPlayback(
        @Path("id") id: String,
        @Query("StartTimeTicks") startTimeTicks: String = "0",
        @Query("IsPlayback") isPlayback: String = "false",
        @Query("AutoOpenLiveStream") autoOpenLiveStream: String = "false",
        @Query("MaxStreamingBitrate") maxStreamingBitrate: String = "140000000",
        @Query("UserId") userId: String,
        @Query("reqformat") reqFormat: String = "json",
        @Query("X-Emby-Token") token: String,
        @Body deviceProfileJson: RequestBody
    ): EmbyPlaybackModel

    /**
     * Fetches one item through the user-scoped path, requesting the same extended Fields list that
     * the listing calls use.
     */
    @GET("emby/Users/{userId}/Items/{id}")
    suspend fun getDetail(
        @Path("userId") userId: String,
        @Path("id") id: String,
        @Query("X-Emby-Token") token: String,
        @Query("Fields") fields: String = "CommunityRating,BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate",
        @Query("ImageTypeLimit") imageTypeLimit: String = "1",
        @Query("EnableImageTypes") enableImageTypes: String = "Primary,Backdrop,Thumb"
    ): EmbyMediaModel

    /**
     * Unlike most calls, the user is sent as the UserId query parameter on the global Items path.
     * The defaults sort by IsFavoriteOrLiked then Random and ask for up to 20 items with an
     * ImageTypeLimit of 0.
     */
    @GET("emby/Items")
    suspend fun getRecommendations(
        @Query("X-Emby-Token") token: String,
        @Query("SortBy") sortBy: String = "IsFavoriteOrLiked,Random",
        @Query("IncludeItemTypes") includeItemTypes: String = "Movie,Series,MusicArtist",
        @Query("Limit") limit: String = "20",
        @Query("Recursive") recursive: String = "true",
        @Query("ImageTypeLimit") imageTypeLimit: String = "0",
        @Query("UserId") userId: String,
        @Query("Fields") fields: String = "CommunityRating,BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate",
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * The defaults cap the resume list at 50 Video items, more than the 16 used by getSimilar and
     * getAlbumLatestMedias.
     */
    @GET("emby/Users/{userId}/Items/Resume")
    suspend fun getResume(
        @Path("userId") userId: String,
        @Query("X-Emby-Token") token: String,
        @Query("Recursive") recursive: String = "true",
        @Query("Fields") fields: String = "CommunityRating,BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate",
        @Query("ImageTypeLimit") imageTypeLimit: String = "1",
        @Query("EnableImageTypes") enableImageTypes: String = "Primary,Backdrop,Thumb",
        @Query("MediaTypes") mediaTypes: String = "Video",
        @Query("Limit") limit: String = "50"
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * This is the only Fields default here that also includes Duration.
     */
    @GET("emby/Shows/{seriesId}/Seasons")
    suspend fun getSeasons(
        @Path("seriesId") seriesId: String,
        @Query("X-Emby-Token") token: String,
        @Query("UserId") userId: String,
        @Query("Fields") fields: String = "CommunityRating,BasicSyncInfo,Duration,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate"
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * Both the series id (in the path) and the season id (in the query) are required; no Limit is
     * sent, so the server decides the page size.
     */
    @GET("emby/Shows/{seriesId}/Episodes")
    suspend fun getEpisodes(
        @Path("seriesId") seriesId: String,
        @Query("X-Emby-Token") token: String,
        @Query("UserId") userId: String,
        @Query("SeasonId") seasonId: String,
        @Query("Fields") fields: String = "CommunityRating,BasicSyncInfo,People,Genres,SortName,Overview,CanDelete,Container,PrimaryImageAspectRatio,Prefix,DateCreated,ProductionYear,Status,EndDate"
    ): EmbyPageableModel<EmbyMediaModel>

    /**
     * playState becomes the last path segment, so the caller's value selects the session endpoint.
     * The body goes through the Retrofit converter, and the call returns nothing.
     */
    @POST("emby/Sessions/Playing/{playState}")
    @Headers("Content-Type: application/json")
    suspend fun trackPlay(
        @Path("playState") playState: String,
        @Query("X-Emby-Token") token: String,
        @Body playbackData: EmbyPlaybackData
    )

    /**
     * Mark an item as favorite
     */
    @POST("emby/Users/{userId}/FavoriteItems/{id}")
    suspend fun markFavorite(
        @Path("userId") userId: String,
        @Path("id") id: String,
        @Query("X-Emby-Token") token: String
    ): EmbyUserData

    /**
     * Remove an item from favorites
     */
    @POST("emby/Users/{userId}/FavoriteItems/{id}/Delete")
    suspend fun unmarkFavorite(
        @Path("userId") userId: String,
        @Path("id") id: String,
        @Query("X-Emby-Token") token: String
    ): EmbyUserData
}
