package top.bravelix.app.iplay.api.pagesource

import fi.iki.elonen.NanoHTTPD
import java.io.File

/**
 * Serves the static pages of the stand-in page-source site (stubs/pagesource/pages) on 127.0.0.1, and
 * writes copies of its descriptor, pointed at this server, and script for the app to import.
 */
class StandInPageSite(private val root: File = File("../stubs/pagesource")) : NanoHTTPD("127.0.0.1", 0) {
    val baseUrl: String get() = "http://127.0.0.1:$listeningPort/"

    override fun serve(session: IHTTPSession): Response {
        val file = File(root, "pages" + session.uri).canonicalFile
        if (!file.isFile || !file.path.startsWith(File(root, "pages").canonicalPath)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
        }
        val type = mapOf("json" to "application/json", "png" to "image/png")[file.extension] ?: "text/plain"
        return newFixedLengthResponse(Response.Status.OK, type, file.inputStream(), file.length())
    }

    fun begin(): StandInPageSite = apply { start(SOCKET_READ_TIMEOUT, true) }

    /** The descriptor's copy in dir, its script beside it. */
    fun descriptorIn(dir: File): File {
        dir.mkdirs()
        File(root, "site.js").copyTo(File(dir, "site.js"), overwrite = true)
        return File(dir, "site.json").apply {
            writeText(File(root, "site.json").readText().replace(Regex("\"baseUrl\": \"[^\"]*\""), "\"baseUrl\": \"$baseUrl\""))
        }
    }
}
