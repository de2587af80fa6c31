package top.bravelix.app.iplay.api.alist

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * An Alist (v3) server's API.
 */
object AlistApi {
    private val client = OkHttpClient()

    /**
     * POST /api/auth/login with the credentials as JSON. Alist answers HTTP 200 with its own code in
     * the body: code 200 carries data.token, anything else is a refusal. The completion gets the
     * token, or null when the login failed; it runs later on OkHttp's thread.
     */
    fun login(server: String, username: String, password: String, completion: (String?) -> Unit) {
        val body = JSONObject().put("username", username).put("password", password).toString()
        val request = try {
            Request.Builder()
                .url(server.trimEnd('/') + "/api/auth/login")
                .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
        } catch (e: IllegalArgumentException) {
            completion(null)
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                completion(null)
            }

            override fun onResponse(call: Call, response: Response) {
                val token = response.use {
                    runCatching {
                        val json = JSONObject(it.body.string())
                        if (json.optInt("code") == 200) json.getJSONObject("data").getString("token") else null
                    }.getOrNull()
                }
                completion(token?.takeIf { it.isNotEmpty() })
            }
        })
    }
}
