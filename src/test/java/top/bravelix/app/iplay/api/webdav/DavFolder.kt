/*
 * Checks each request's Authorization header against the single Basic credential built at
 * construction. It then decodes the path below /dav, resolves it inside root and reads the whole
 * body before the method chooses the reply. PROPFIND builds a multistatus XML listing, GET streams
 * a file, PUT writes the body into an existing folder and MKCOL creates one folder.
 */
package top.bravelix.app.iplay.api.webdav

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64

/**
 * The tests' (and the start's) own small WebDAV server over a folder, at /dav, for one user with
 * Basic auth: PROPFIND (Depth 0 or 1), GET, PUT and MKCOL.
 */
class DavFolder(private val root: File, user: String, password: String, port: Int = 0) : NanoHTTPD("127.0.0.1", port) {
    private val auth = "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())

    val url: String get() = "http://127.0.0.1:$listeningPort/dav"

    override fun serve(session: IHTTPSession): Response {
        if (session.headers["authorization"] != auth) return status(Response.Status.UNAUTHORIZED)
        // For example, /dav/My%20Films/ becomes "My Films", and an empty path names root itself.
        val path = URLDecoder.decode(session.uri.removePrefix("/dav"), "UTF-8").trim('/')
        val file = File(root, path)
        // The whole body is read first (PROPFIND's too), so the kept-alive connection stays in step.
        val body = session.inputStream.readNBytes(session.headers["content-length"]?.toInt() ?: 0)
        return when (session.method) {
            Method.PROPFIND -> {
                if (!file.exists()) return status(Response.Status.NOT_FOUND)
                // Depth 1 on a folder adds its direct children. Any other depth, or a file, lists
                // only the entry itself.
                val entries = listOf(file) + if (file.isDirectory && session.headers["depth"] == "1") file.listFiles().orEmpty().toList() else emptyList()
                val xml = entries.joinToString("", "<?xml version=\"1.0\"?><d:multistatus xmlns:d=\"DAV:\">", "</d:multistatus>") { f ->
                    val href = "/dav/" + f.relativeTo(root).path.split('/').filter { it.isNotEmpty() }
                        .joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") } + if (f.isDirectory) "/" else ""
                    "<d:response><d:href>${href.replace("//", "/")}</d:href><d:propstat><d:prop>" +
                        (if (f.isDirectory) "<d:resourcetype><d:collection/></d:resourcetype>" else "<d:resourcetype/><d:getcontentlength>${f.length()}</d:getcontentlength>") +
                        "</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>"
                }
                newFixedLengthResponse(Response.Status.MULTI_STATUS, "application/xml", xml)
            }
            Method.GET -> if (file.isFile) newFixedLengthResponse(Response.Status.OK, "application/octet-stream", file.inputStream(), file.length())
                else status(Response.Status.NOT_FOUND)
            Method.PUT -> {
                // If the parent folder is missing, the reply is 409 and nothing is written.
                if (file.parentFile?.isDirectory != true) return status(Response.Status.CONFLICT)
                file.writeBytes(body)
                status(Response.Status.CREATED)
            }
            // MKCOL on a path that already exists is refused with 405.
            Method.MKCOL -> if (file.exists()) status(Response.Status.METHOD_NOT_ALLOWED) else { file.mkdir(); status(Response.Status.CREATED) }
            else -> status(Response.Status.METHOD_NOT_ALLOWED)
        }
    }

    private fun status(status: Response.Status) = newFixedLengthResponse(status, "text/plain", "")
}
