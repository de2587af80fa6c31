/*
 * Builds the HTTP stack for the Emby API: an OkHttp client with fixed timeouts and two
 * interceptors, and a Retrofit service on top of it that converts bodies with Moshi. Each call
 * creates a fresh client.
 */
package top.bravelix.app.iplay.api.emby

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object EmbyRetrofitConfig {
    fun createEmbyApiService(baseUrl: String): EmbyApiService {
        val client = createOkHttpClient()
        return Retrofit.Builder()
            .baseUrl(baseUrl.ensureTrailingSlash())
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(EmbyApiService::class.java)
    }

    fun createOkHttpClient(followRedirects: Boolean = true): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .followRedirects(followRedirects)
            .addInterceptor(DeviceInfoInterceptor())
            .addInterceptor(createLoggingInterceptor())
            .build()
    }

    fun createNonRedirectClient(): OkHttpClient {
        return createOkHttpClient(followRedirects = false)
    }

    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            // Level NONE means nothing is logged.
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

    private fun String.ensureTrailingSlash(): String {
        return if (this.endsWith("/")) this else "$this/"
    }
}
