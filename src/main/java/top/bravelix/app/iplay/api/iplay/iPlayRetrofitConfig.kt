/*
 * Builds the Retrofit service for one iPlay server, sharing a single Moshi instance across all
 * services.
 */
package top.bravelix.app.iplay.api.iplay

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object iPlayRetrofitConfig {
    // Classes without a generated adapter (the envelope, media) are read by reflection.
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Each call makes a new OkHttp client and service.
     */
    fun createiPlayApiService(baseUrl: String): iPlayApiService {
        // Waits 10 seconds to connect and 30 seconds for each read.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(iPlayApiService::class.java)
    }
}
