package top.bravelix.app.iplay.api.rating

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Scores of site items from rating sites, one map per requested item in request order, keyed by
 * imdb, tmdb, trakt, rotten_tomatoes and metascore.
 */
interface RatingApiService {
    /**
     * ids and types are comma-joined and line up one to one; a type is "movie" or "show".
     */
    @GET("ratings")
    suspend fun getRating(
        @Query("ids") ids: String,
        @Query("types") types: String
    ): List<Map<String, Float>>?
}
