package top.bravelix.app.iplay.api.webdav

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import java.net.URLDecoder
import javax.xml.parsers.DocumentBuilderFactory
import java.io.StringReader
import org.xml.sax.InputSource
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.w3c.dom.Element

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

    /** One entry of a folder listing; path is the server path (href) of the entry. */
    data class Entry(val path: String, val name: String, val isDirectory: Boolean, val size: Long?)

    /**
     * The entries of the folder at path (relative to the server address), without the folder
     * itself. Calls from here on block: run them off the main thread.
     */
    fun list(path: String): List<Entry> {
        val url = url(path).trimEnd('/') + "/"
        val request = Request.Builder().url(url).header("Depth", "1")
            .method("PROPFIND", PROPFIND_BODY.toRequestBody("application/xml; charset=utf-8".toMediaType()))
        return execute(request) { response ->
            if (response.code != 207) throw IOException("PROPFIND $url: HTTP ${response.code}")
            val doc = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
                .newDocumentBuilder().apply { setEntityResolver { _, _ -> InputSource(StringReader("")) } }
                .parse(response.body.byteStream())
            val self = url.toHttpUrl().encodedPath.trimEnd('/')
            val responses = doc.getElementsByTagNameNS("DAV:", "response")
            (0 until responses.length).mapNotNull { i ->
                val item = responses.item(i) as Element
                val href = item.text("href") ?: return@mapNotNull null
                val hrefPath = url.toHttpUrl().resolve(href)?.encodedPath?.trimEnd('/') ?: return@mapNotNull null
                if (hrefPath == self) return@mapNotNull null
                val name = URLDecoder.decode(hrefPath.substringAfterLast('/').replace("+", "%2B"), "UTF-8")
                Entry(
                    URLDecoder.decode(hrefPath.replace("+", "%2B"), "UTF-8"), name,
                    item.getElementsByTagNameNS("DAV:", "collection").length > 0,
                    item.text("getcontentlength")?.toLongOrNull(),
                )
            }
        }
    }

    /** The content at path as text, or null when there is none. */
    fun get(path: String): String? = execute(Request.Builder().url(url(path))) {
        if (it.isSuccessful) it.body.string() else null
    }

    /** Stores content at path, making the folders above it first; answers whether it was stored. */
    fun put(path: String, content: String): Boolean {
        val parts = path.trim('/').split('/')
        for (i in 1 until parts.size) {
            // 405: the folder is there already.
            execute(Request.Builder().url(url(parts.take(i).joinToString("/")) + "/").method("MKCOL", null)) {}
        }
        return execute(Request.Builder().url(url(path)).put(content.toRequestBody("application/json; charset=utf-8".toMediaType()))) {
            it.isSuccessful
        }
    }

    /** The address of path, with the credentials in it so a player can open it. */
    fun link(path: String): String = url(path).toHttpUrl().newBuilder().username(username).password(password).build().toString()

    private fun url(path: String): String {
        val base = serverUrl.trimEnd('/').toHttpUrl()
        // A path that is already a server path (a listed href) is not prefixed again.
        val relative = if (path.startsWith(base.encodedPath.trimEnd('/') + "/") && base.encodedPath != "/") {
            path.removePrefix(base.encodedPath.trimEnd('/'))
        } else path
        return base.newBuilder().addPathSegments(relative.trim('/')).build().toString()
    }

    private fun <T> execute(request: Request.Builder, read: (Response) -> T): T =
        client.newCall(request.header("Authorization", Credentials.basic(username, password)).build()).execute().use(read)

    private fun Element.text(tag: String): String? =
        getElementsByTagNameNS("DAV:", tag).item(0)?.textContent?.trim()?.takeIf { it.isNotEmpty() }

    private companion object {
        const val PROPFIND_BODY = """<?xml version="1.0" encoding="utf-8"?><d:propfind xmlns:d="DAV:"><d:prop><d:resourcetype/><d:getcontentlength/></d:prop></d:propfind>"""
    }
}
