package top.bravelix.app.iplay.api.alist

import java.io.IOException
import java.net.URLEncoder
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

    /**
     * The entries of a folder (POST /api/fs/list): data.content holds {name, size, is_dir}; an
     * empty folder may answer null. Calls from here on block: run them off the main thread. The
     * token goes in Authorization; a blank one browses as guest.
     */
    fun list(server: String, token: String?, path: String): List<JSONObject> {
        val data = call(server, token, "/api/fs/list", JSONObject().put("path", path).put("page", 1).put("per_page", 0))
        val content = data.optJSONArray("content") ?: return emptyList()
        return (0 until content.length()).map { content.getJSONObject(it) }
    }

    /** The file's address for downloading and playing (POST /api/fs/get, data.raw_url). */
    fun rawUrl(server: String, token: String?, path: String): String =
        call(server, token, "/api/fs/get", JSONObject().put("path", path)).getString("raw_url")

    /** GET of an address (a raw_url). */
    fun download(url: String): String = client.newCall(Request.Builder().url(url).build()).execute().use {
        if (!it.isSuccessful) throw IOException("HTTP ${it.code} from $url")
        it.body.string()
    }

    /** Stores content at path (PUT /api/fs/put, path in File-Path); folders above it are made. */
    fun put(server: String, token: String?, path: String, content: ByteArray) {
        val request = Request.Builder()
            .url(server.trimEnd('/') + "/api/fs/put")
            .header("File-Path", URLEncoder.encode(path, "UTF-8").replace("+", "%20"))
            .put(content.toRequestBody("application/octet-stream".toMediaType()))
        if (!token.isNullOrEmpty()) request.header("Authorization", token)
        client.newCall(request.build()).execute().use { checked(it, "/api/fs/put") }
    }

    private fun call(server: String, token: String?, api: String, body: JSONObject): JSONObject {
        val request = Request.Builder()
            .url(server.trimEnd('/') + api)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        if (!token.isNullOrEmpty()) request.header("Authorization", token)
        return client.newCall(request.build()).execute().use { checked(it, api) }.optJSONObject("data") ?: JSONObject()
    }

    // Alist answers HTTP 200 with its own code in the body; only 200 is success.
    private fun checked(response: Response, api: String): JSONObject {
        val json = JSONObject(response.body.string())
        if (json.optInt("code") != 200) throw IOException("$api: ${json.optInt("code")} ${json.optString("message")}")
        return json
    }
}
