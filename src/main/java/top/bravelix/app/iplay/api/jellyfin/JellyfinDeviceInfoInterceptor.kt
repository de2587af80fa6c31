package top.bravelix.app.iplay.api.jellyfin

import android.os.Build
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the MediaBrowser Authorization header Jellyfin identifies clients by, with the token taken
 * from the request's X-Emby-Token header when it has one.
 */
class JellyfinDeviceInfoInterceptor : Interceptor {

    companion object {
        // One device id per process, like the Emby client.
        private val deviceId: String = UUID.randomUUID().toString()
        private const val CLIENT_NAME = "iPlay"
        private const val CLIENT_VERSION = "1.0.0"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = request.header("X-Emby-Token")
        val device = "${Build.MANUFACTURER} ${Build.MODEL}".replace("\"", "")
        val authorization = buildString {
            append("MediaBrowser Client=\"$CLIENT_NAME\", Device=\"$device\", DeviceId=\"$deviceId\", Version=\"$CLIENT_VERSION\"")
            if (token != null) append(", Token=\"$token\"")
        }
        return chain.proceed(
            request.newBuilder()
                .removeHeader("X-Emby-Token")
                .header("Authorization", authorization)
                .header("User-Agent", CLIENT_NAME)
                .build()
        )
    }
}
