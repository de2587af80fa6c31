/*
 * Stand-in for an Alist (v3) server, which can't be had here. It speaks the calls AlistApi makes
 * (log in, list, get, put, and the raw_url download) over a folder on this machine, for tests and
 * the start. One account, given when it is made; tokens are handed out at login.
 */
package stubs.drives

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class AlistStandIn(
    private val root: File,
    private val username: String,
    private val password: String,
    port: Int = 0,
) : NanoHTTPD("127.0.0.1", port) {
    /**
     * Tokens stay valid for the server's whole life in this stub and none is ever revoked, unlike
     * Alist, whose login tokens expire.
     */
    private val tokens = ConcurrentHashMap.newKeySet<String>()

    val url: String get() = "http://127.0.0.1:$listeningPort"

    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri
        if (uri.startsWith("/d/")) {
            val file = file(URLDecoder.decode(uri.removePrefix("/d"), "UTF-8"))
            return if (file.isFile) newFixedLengthResponse(Response.Status.OK, "application/octet-stream", file.inputStream(), file.length())
            else newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
        }
        if (uri == "/api/auth/login") {
            val body = JSONObject(String(body(session)))
            if (body.optString("username") != username || body.optString("password") != password) {
                return answer(400, "password is incorrect or you have no permission", null)
            }
            val token = UUID.randomUUID().toString()
            tokens += token
            return answer(200, "success", JSONObject().put("token", token))
        }
        if (session.headers["authorization"] !in tokens) return answer(401, "token is invalidated", null)
        return when (uri) {
            "/api/fs/list" -> {
                val folder = file(JSONObject(String(body(session))).optString("path", "/"))
                if (!folder.isDirectory) return answer(500, "object not found", null)
                val content = JSONArray()
                // Each entry carries only name, size and is_dir, and any paging fields in the
                // request are ignored, unlike Alist, which pages the list and adds fields such as
                // modified and type.
                folder.listFiles().orEmpty().sortedBy { it.name }.forEach {
                    content.put(JSONObject().put("name", it.name).put("size", if (it.isFile) it.length() else 0).put("is_dir", it.isDirectory))
                }
                answer(200, "success", JSONObject().put("content", content).put("total", content.length()))
            }
            "/api/fs/get" -> {
                val path = JSONObject(String(body(session))).optString("path", "/")
                val file = file(path)
                if (!file.exists()) return answer(500, "object not found", null)
                val raw = "$url/d" + path.split('/').joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") }
                answer(200, "success", JSONObject().put("name", file.name).put("size", file.length())
                    .put("is_dir", file.isDirectory).put("raw_url", raw))
            }
            "/api/fs/put" -> {
                val file = file(URLDecoder.decode(session.headers["file-path"].orEmpty(), "UTF-8"))
                file.parentFile.mkdirs()
                file.writeBytes(body(session))
                answer(200, "success", null)
            }
            else -> answer(404, "not found", null)
        }
    }

    private fun file(path: String) = File(root, path.trim('/'))

    // Alist answers HTTP 200 with its own code in the body.
    private fun answer(code: Int, message: String, data: JSONObject?) = newFixedLengthResponse(Response.Status.OK,
        "application/json", JSONObject().put("code", code).put("message", message).put("data", data ?: JSONObject.NULL).toString())
}

/** The request body, as long as its Content-Length says. */
internal fun body(session: NanoHTTPD.IHTTPSession): ByteArray {
    val length = session.headers["content-length"]?.toIntOrNull() ?: 0
    val bytes = ByteArray(length)
    var read = 0
    while (read < length) {
        val n = session.inputStream.read(bytes, read, length - read)
        if (n < 0) break
        read += n
    }
    return bytes
}
