// Stand-in for the Subdl subtitle service (its search API and its download host), which can't be
// had here. It serves one folder of subtitle files: a search returns the files whose names hold
// every word of the asked film name, and each result's url downloads that file. Run it on
// 127.0.0.1 and point the subtitle settings' Subdl addresses at it.
package stub.subdl

import fi.iki.elonen.NanoHTTPD
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class SubdlServer(private val folder: File, port: Int = 0) : NanoHTTPD("127.0.0.1", port) {
    val baseUrl: String get() = "http://127.0.0.1:$listeningPort"

    /** The value for the search address setting. */
    val apiUrl: String get() = "$baseUrl/api/v1/subtitles"

    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri
        return when {
            uri == "/api/v1/subtitles" -> search(session.parameters)
            uri.startsWith("/subtitle/") -> download(uri.removePrefix("/subtitle/"))
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
        }
    }

    private fun search(parameters: Map<String, List<String>>): Response {
        val answer = JSONObject()
        if (parameters["api_key"]?.firstOrNull().isNullOrBlank()) {
            answer.put("status", false).put("error", "API key is required")
        } else {
            val words = parameters["film_name"]?.firstOrNull().orEmpty().lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }
            val files = folder.listFiles().orEmpty()
                .filter { it.isFile && it.extension.lowercase() in setOf("srt", "ass", "ssa", "vtt") }
                .filter { file -> words.all { file.name.lowercase().contains(it) } }
                .sortedBy { it.name }
            val subtitles = JSONArray()
            files.forEachIndexed { index, file ->
                subtitles.put(
                    JSONObject()
                        .put("sd_id", index + 1)
                        .put("type", "movie")
                        .put("name", file.nameWithoutExtension)
                        .put("release_name", file.name)
                        // A trailing ".xx" before the extension names the language, as in "movie.en.srt".
                        .put("lang", file.nameWithoutExtension.substringAfterLast('.', "").takeIf { it.length == 2 } ?: "und")
                        .put("author", "stand-in")
                        .put("url", "/subtitle/${file.name}")
                        .put("download_count", 0),
                )
            }
            answer.put("status", true).put("results", JSONArray()).put("subtitles", subtitles)
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString())
    }

    private fun download(name: String): Response {
        val file = File(folder, name)
        if (name.contains('/') || !file.isFile) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
        return newFixedLengthResponse(Response.Status.OK, "application/x-subrip", file.inputStream(), file.length())
    }
}
