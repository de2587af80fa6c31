package top.bravelix.app.iplay.ex.ui.page.networkstreaming.proxy

import android.net.Uri
import fi.iki.elonen.NanoHTTPD
import java.net.URLConnection
import top.bravelix.app.iplay.Repository.NetworkRepository
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection

/**
 * Serves one file of a share over HTTP on 127.0.0.1 (a free port), with range requests, so the
 * player can stream and seek in it.
 */
class StreamProxy(
    private val repository: NetworkRepository,
    private val connection: NetworkConnection,
    private val path: String,
) : NanoHTTPD("127.0.0.1", 0) {
    private val name = path.substringAfterLast('/')

    /** The file's address; its name ends the path so the player sees the extension. */
    val url: String get() = "http://127.0.0.1:$listeningPort/${Uri.encode(name)}"

    override fun serve(session: IHTTPSession): Response {
        // "bytes=start-" or "bytes=start-end"; suffix ranges are not asked for by players.
        val range = session.headers["range"]?.removePrefix("bytes=")?.split('-')
        val start = range?.getOrNull(0)?.toLongOrNull() ?: 0L
        val (size, stream) = try {
            repository.openFile(connection, path, start)
        } catch (e: Exception) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.message ?: e.toString())
        }
        val end = range?.getOrNull(1)?.toLongOrNull()?.coerceAtMost(size - 1) ?: (size - 1)
        val mime = URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        val response = newFixedLengthResponse(
            if (range != null) Response.Status.PARTIAL_CONTENT else Response.Status.OK, mime, stream, end - start + 1
        )
        response.addHeader("Accept-Ranges", "bytes")
        if (range != null) response.addHeader("Content-Range", "bytes $start-$end/$size")
        return response
    }
}
