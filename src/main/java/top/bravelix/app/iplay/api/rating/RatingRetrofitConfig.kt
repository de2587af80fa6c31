/*
 * Builds the Retrofit client for RatingApiService, with 10 s connect and 15 s read timeouts and
 * Moshi reading the JSON replies.
 */
package top.bravelix.app.iplay.api.rating

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RatingRetrofitConfig {
    fun createRatingApiService(baseUrl: String): RatingApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        // Retrofit rejects a base URL whose path lacks a trailing slash; adding one keeps
        // "ratings" under the last path segment.
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(RatingApiService::class.java)
    }
}
