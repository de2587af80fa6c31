/*
 * Turns a danmaku source, either a web address or a local file, into a list of DanmakuComment
 * sorted by time. downloadAndParse picks the source and runs on the IO dispatcher. Both paths hand
 * an open stream to parse, which walks the XML pull events and keeps only d elements whose time
 * can be read.
 */
package top.bravelix.app.iplay.ex.ui.player.danmaku

import android.util.Xml
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser

/**
 * Fetches a danmaku file and reads its comments. The file is the common XML form:
 * `<d p="time,mode,size,color,...">text</d>`, one element per comment.
 */
object DanmakuDownloader {
    private val client by lazy { OkHttpClient() }

    suspend fun downloadAndParse(url: String, headers: Map<String, String>): List<DanmakuComment> =
        withContext(Dispatchers.IO) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Each given header is set on the request, so a later value for the same name
                // replaces an earlier one.
                val request = Request.Builder().url(url).apply { headers.forEach { (k, v) -> header(k, v) } }.build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) error("HTTP ${response.code} for $url")
                    // parse runs inside use, so the whole body is read before the response is
                    // closed.
                    parse(response.body.byteStream())
                }
            } else {
                File(url.removePrefix("file://")).inputStream().use(::parse)
            }
        }

    fun parse(input: InputStream): List<DanmakuComment> {
        val parser = Xml.newPullParser()
        parser.setInput(input, null)
        val comments = mutableListOf<DanmakuComment>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG || parser.name != "d") continue
            val fields = parser.getAttributeValue(null, "p")?.split(',') ?: continue
            // An element whose first field is not a number is skipped. A missing colour becomes
            // white 0xFFFFFF and a missing mode becomes 1, which falls in the scrolling case.
            val time = fields.getOrNull(0)?.toFloatOrNull() ?: continue
            comments += DanmakuComment(
                timeSeconds = time,
                text = parser.nextText(),
                color = fields.getOrNull(3)?.toIntOrNull() ?: 0xFFFFFF,
                mode = fields.getOrNull(1)?.toIntOrNull() ?: 1,
            )
        }
        // sortedBy is stable, so comments at the same second keep their file order.
        return comments.sortedBy { it.timeSeconds }
    }
}
