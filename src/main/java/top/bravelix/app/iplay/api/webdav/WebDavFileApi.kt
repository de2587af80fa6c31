package top.bravelix.app.iplay.api.webdav

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * A WebDAV server reached with Basic auth.
 */
class WebDavFileApi(
    private val serverUrl: String,
    private val username: String,
    private val password: String,
) {
    private val client = OkHttpClient()

    /**
     * Lists the root one level deep (PROPFIND, Depth 1). The server answers 207 Multi-Status only
     * when the address is a WebDAV collection and the credentials are accepted. The completion runs
     * later on OkHttp's thread.
     */
    fun login(completion: (Boolean) -> Unit) {
        val request = try {
            Request.Builder()
                .url(serverUrl.trimEnd('/') + "/")
                .header("Authorization", Credentials.basic(username, password))
                .header("Depth", "1")
                .method("PROPFIND", PROPFIND_BODY.toRequestBody("application/xml; charset=utf-8".toMediaType()))
                .build()
        } catch (e: IllegalArgumentException) {
            // Not an http(s) address
            completion(false)
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                completion(false)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { completion(it.code == 207) }
            }
        })
    }

    private companion object {
        const val PROPFIND_BODY = """<?xml version="1.0" encoding="utf-8"?><d:propfind xmlns:d="DAV:"><d:prop><d:resourcetype/></d:prop></d:propfind>"""
    }
}
