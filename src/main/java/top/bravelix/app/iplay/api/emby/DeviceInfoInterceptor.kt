/*
 * Adds fixed client identity headers to every request passing through this OkHttp interceptor.
 * These are the client name, a device name built from the Build fields, a device id and a client
 * version.
 */
package top.bravelix.app.iplay.api.emby

import android.os.Build
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

class DeviceInfoInterceptor: Interceptor {

    companion object {
        /**
         * Generated once when the class loads, so all requests in one process share this id and a
         * new one appears after each restart.
         */
        private val deviceId: String = UUID.randomUUID().toString()
        private const val CLIENT_VERSION: String = "v1.0.0"
        private const val CLIENT_NAME = "iPlay"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder()
            .addHeader("User-Agent", CLIENT_NAME)
            .addHeader("X-Emby-Client", CLIENT_NAME)
            .addHeader("X-Emby-Device-Name", "${Build.MANUFACTURER} ${Build.MODEL} (${Build.DEVICE})")
            .addHeader("X-Emby-Device-Id", deviceId)
            .addHeader("X-Emby-Client-Version", CLIENT_VERSION)
            .build())
    }


}
