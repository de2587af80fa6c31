/*
 * Relays remote video through an embedded HTTP server so that DLNA renderers on the local network
 * can fetch it with the request headers the source needs. `playbackUrl` starts the server on first
 * use, stores the source URL and headers under a random token, and returns a LAN URL that carries
 * the token. `serve` takes the token from the first path segment and passes the request to
 * `proxy`, which fetches the source with OkHttp. `proxy` forwards the stored headers and any
 * client Range header, then streams the upstream body back to the renderer.
 */
package top.bravelix.app.iplay.ex.cast.dlna

import fi.iki.elonen.NanoHTTPD
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.core.context.GlobalContext
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.di.logger
import java.net.NetworkInterface
import java.net.URLConnection
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class DlnaPlaybackProxy(
    private val okHttpClient: OkHttpClient,
) : NanoHTTPD("0.0.0.0", 0) {
    private val log by logger()
    /**
     * Concurrent because `playbackUrl` writes to it while the server's request threads read from
     * it.
     */
    private val streams = ConcurrentHashMap<String, Stream>()

    fun playbackUrl(url: String, headers: Map<String, String>): String {
        ensureRunning()
        val token = UUID.randomUUID().toString()
        streams[token] = Stream(url, headers)
        val extension = url.substringBefore('?').substringAfterLast('.', "mp4")
        // `serve` reads only the token segment; the file name after it is not used for lookup.
        return "http://${localIpAddress()}:$listeningPort/$token/video.$extension"
    }

    override fun serve(session: IHTTPSession): NanoHTTPD.Response {
        // Example: "/3f2a.../video.mp4" trims to "3f2a.../video.mp4", which yields the token
        // "3f2a...".
        val token = session.uri.trim('/').substringBefore('/')
        val stream = streams[token] ?: return newFixedLengthResponse(
            NanoHTTPD.Response.Status.NOT_FOUND,
            "text/plain",
            "Not found",
        )

        // Any exception thrown while proxying, such as a network failure, is logged and turned
        // into a 500 response carrying its message.
        return runCatching {
            proxy(stream, session)
        }.onFailure {
            log.warn("DLNA proxy request failed: {}", stream.url, it)
        }.getOrElse {
            newFixedLengthResponse(
                NanoHTTPD.Response.Status.INTERNAL_ERROR,
                "text/plain",
                it.message.orEmpty(),
            )
        }
    }

    private fun proxy(stream: Stream, session: IHTTPSession): NanoHTTPD.Response {
        val request = Request.Builder()
            .url(stream.url)
            .get()
            .apply {
                stream.headers.forEach { (name, value) -> header(name, value) }
                // NanoHTTPD stores request header names in lower case, so "range" is the key;
                // forwarding it lets the renderer seek.
                session.headers["range"]?.let { header("Range", it) }
            }
            .build()
        val response = okHttpClient.newCall(request).execute()
        if (!response.isSuccessful && response.code != 206) {
            // The body is not handed on here, so the response is closed to release the connection.
            response.close()
            return newFixedLengthResponse(
                responseStatus(response.code),
                "text/plain",
                "HTTP ${response.code}",
            )
        }

        val body = response.body ?: return newFixedLengthResponse(NanoHTTPD.Response.Status.NO_CONTENT, "text/plain", "")
        // The content type comes from the upstream header first, then is guessed from the URL
        // path, and otherwise defaults to video/mp4.
        val contentType = body.contentType()?.toString()
            ?: URLConnection.guessContentTypeFromName(stream.url.substringBefore('?'))
            ?: "video/mp4"
        // NanoHTTPD reads from the upstream byte stream while sending, so the OkHttp response
        // stays open until the renderer has consumed it.
        val result = newFixedLengthResponse(
            if (response.code == 206) NanoHTTPD.Response.Status.PARTIAL_CONTENT else NanoHTTPD.Response.Status.OK,
            contentType,
            body.byteStream(),
            body.contentLength(),
        )
        result.addHeader("Accept-Ranges", "bytes")
        // On 206 responses, Content-Range tells the renderer which byte span it received.
        response.header("Content-Range")?.let { result.addHeader("Content-Range", it) }
        response.header("Content-Length")?.let { result.addHeader("Content-Length", it) }
        return result
    }

    private fun ensureRunning() {
        if (!wasStarted()) {
            // `false` keeps the server threads non-daemon, and each socket read times out after
            // NanoHTTPD's default timeout.
            start(SOCKET_READ_TIMEOUT, false)
            log.info("DLNA proxy listening at http://{}:{}", localIpAddress(), listeningPort)
        }
    }

    /**
     * Takes the first IPv4 address of the interface the nearby-devices setting names, or else the
     * first site-local one, skipping IPv6 via the colon check; the loopback fallback is
     * unreachable from other devices.
     */
    private fun localIpAddress(): String {
        // The preference is read only if a Koin context is running; a blank value counts as unset.
        val chosen = GlobalContext.getOrNull()?.getOrNull<PlayerPreferences>()?.dlnaSsdpInterface?.get()?.takeIf { it.isNotBlank() }
        // If the named interface does not exist, the list is empty and the method falls through to
        // 127.0.0.1.
        val interfaces = chosen?.let { listOfNotNull(NetworkInterface.getByName(it)) } ?: NetworkInterface.getNetworkInterfaces().toList()
        return interfaces.asSequence()
            .flatMap { it.inetAddresses.asSequence() }
            .firstOrNull { address ->
                address.hostAddress.indexOf(':') < 0 &&
                    (chosen != null || !address.isLoopbackAddress && address.isSiteLocalAddress)
            }
            ?.hostAddress
            ?: "127.0.0.1"
    }

    private fun responseStatus(code: Int): NanoHTTPD.Response.Status {
        // Maps an upstream code to the NanoHTTPD status with the same number, for example 404 to
        // NOT_FOUND; codes with no matching entry become 500.
        return NanoHTTPD.Response.Status.entries.firstOrNull { it.requestStatus == code }
            ?: NanoHTTPD.Response.Status.INTERNAL_ERROR
    }

    private data class Stream(
        val url: String,
        val headers: Map<String, String>,
    )
}
