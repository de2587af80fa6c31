/*
 * Serves the map's bytes by exact request URI on a loopback port, answers any other path with an
 * empty 404, and records each request's URI and headers, misses included.
 */
package top.bravelix.app.iplay.ex.ui.player

import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.CopyOnWriteArrayList

/** Serves fixed files on 127.0.0.1 and keeps each request's headers, for the player tests. */
class FileServer(private val files: Map<String, ByteArray>) : NanoHTTPD("127.0.0.1", 0) {
    val requests = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    /**
     * The port is picked by the system at start, since 0 is passed, so build addresses only after
     * starting.
     */
    fun url(path: String) = "http://127.0.0.1:$listeningPort$path"

    override fun serve(session: IHTTPSession): Response {
        requests += session.uri to session.headers
        val bytes = files[session.uri] ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", bytes.inputStream(), bytes.size.toLong())
    }

    companion object {
        fun clip(): ByteArray = FileServer::class.java.getResourceAsStream("/player/clip.mp4")!!.readBytes()
    }
}
