package top.bravelix.app.iplay.api.iplay

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * iPlay API service interface
 */
interface iPlayApiService {

    /**
     * Get server public information
     * GET /public
     */
    @GET("public")
    suspend fun getPublicInfo(
        @Header("Authorization") authorization: String?
    ): iPlayResponse<iPlayPublicInfoModel>

    /**
     * Get available albums/streams
     * GET /media/albums
     */
    @GET("media/albums")
    suspend fun getAlbums(
        @Header("Authorization") authorization: String
    ): iPlayResponse<List<iPlayAlbumModel>>

    /**
     * Get medias with filters and pagination
     * GET /media/search
     */
    @GET("media/search")
    suspend fun getMedias(
        @Header("Authorization") authorization: String,
        @QueryMap queries: Map<String, String>
    ): iPlayResponse<List<iPlayMediaModel>>

    /**
     * Get media detail information
     * GET /media/detail
     */
    @GET("media/detail")
    suspend fun getDetail(
        @Header("Authorization") authorization: String,
        @Query("id") id: String
    ): iPlayResponse<iPlayMediaModel>

    /**
     * Mark media as favorite or liked
     * POST /media/detail
     */
    @Headers("Content-Type: application/json")
    @POST("media/detail")
    suspend fun markFavorite(
        @Header("Authorization") authorization: String,
        @Body favoriteRequest: iPlayFavoriteRequest
    ): iPlayResponse<iPlayMediaModel>

    /**
     * Get total count of media record
     * GET /media/album/{id}/count
     */
    @GET("media/album/{id}/count")
    suspend fun getMediasCount(
        @Path("id") id: String,
        @Header("Authorization") authorization: String
    ): iPlayResponse<Int>

    /**
     * Get media latest items group by albums/streams
     * GET /media/album/{id}
     */
    @GET("media/album/{id}")
    suspend fun getAlbumLatestMedias(
        @Path("id") id: String,
        @Header("Authorization") authorization: String
    ): iPlayResponse<List<iPlayMediaModel>>

    /**
     * Get all available playback url of the media
     * GET /media/source
     */
    @GET("media/source")
    suspend fun getPlaybackSources(
        @Header("Authorization") authorization: String,
        @Query("id") id: String
    ): iPlayResponse<List<iPlaySourceModel>>

    /**
     * Get a media similar items
     * GET /media/similar
     */
    @GET("media/similar")
    suspend fun getSimilar(
        @Header("Authorization") authorization: String,
        @Query("id") id: String
    ): iPlayResponse<List<iPlayMediaModel>>
}
