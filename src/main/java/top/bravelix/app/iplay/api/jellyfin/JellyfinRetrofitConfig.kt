/*
 * Builds the HTTP stack for Jellyfin calls: an OkHttp client with fixed timeouts, the device info
 * interceptor and a silent logger, wrapped by Retrofit with a Moshi converter into a
 * JellyfinApiService.
 */
package top.bravelix.app.iplay.api.jellyfin

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object JellyfinRetrofitConfig {
    fun createJellyfinApiService(baseUrl: String): JellyfinApiService {
        val client = createOkHttpClient()
        // Each call builds a new client and Retrofit instance, so nothing is shared between
        // services.
        return Retrofit.Builder()
            .baseUrl(baseUrl.ensureTrailingSlash())
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(JellyfinApiService::class.java)
    }

    fun createOkHttpClient(followRedirects: Boolean = true): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .followRedirects(followRedirects)
            .addInterceptor(JellyfinDeviceInfoInterceptor())
            .addInterceptor(createLoggingInterceptor())
            .build()
    }

    fun createNonRedirectClient(): OkHttpClient = createOkHttpClient(followRedirects = false)

    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            // Level NONE means the logger writes nothing, even though it stays in the chain.
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

    private fun String.ensureTrailingSlash(): String = if (endsWith("/")) this else "$this/"
}
