/*
 * Builds a Coil image loader that fetches over a tuned OkHttp client, keeps decoded images in
 * memory and downloads on disk, and fades each image in over 300 ms. Each call builds a new
 * loader.
 */
package top.bravelix.app.iplay.config

import android.content.Context
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

class ImageConfig {
    companion object {
        fun loader(context: Context): ImageLoader {
            val cacheDir = context.cacheDir
            return ImageLoader.Builder(context)
                .okHttpClient {
                    OkHttpClient.Builder()
                        .dispatcher(Dispatcher().apply {
                            // Allows up to 15 parallel requests per host and 128 overall; the pool
                            // keeps up to 10 idle connections for 5 minutes.
                            maxRequestsPerHost = 15
                            maxRequests = 128
                        })
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
                        .build()
                }
                .memoryCache {
                    // Decoded images may use a quarter of the app's available memory.
                    MemoryCache.Builder(context)
                        .maxSizePercent(0.25)
                        .build()
                }
                .diskCache {
                    // Downloads persist in cacheDir/image_cache up to 512 MiB (536,870,912 bytes);
                    // because cache headers are ignored, a cached copy is reused even if the
                    // server marks it stale.
                    DiskCache.Builder()
                        .directory(cacheDir!!.resolve("image_cache"))
                        .maxSizeBytes(512L * 1024 * 1024)
                        .build()
                }
                .crossfade(300)
                .respectCacheHeaders(false)
                .build()
        }
    }
}
