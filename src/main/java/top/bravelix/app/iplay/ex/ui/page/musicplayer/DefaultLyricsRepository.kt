package top.bravelix.app.iplay.ex.ui.page.musicplayer

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * 默认歌词仓库实现：按地址或本地文件读取 LRC / 纯文本歌词
 */
class DefaultLyricsRepository : LyricsRepository {

    private val client by lazy { OkHttpClient() }

    /**
     * The track's lyrics as the current site lists them with its playback info.
     */
    override suspend fun getLyrics(trackId: String): List<LyricLine> {
        val store = Bean.XGET(IAppStore::class.java) ?: return emptyList()
        val url = store.getPlayback(trackId)?.mediaSources?.firstOrNull()?.mediaStreams
            ?.firstOrNull { it.type == "Subtitle" && it.isExternal == true }?.deliveryUrl
        return url?.let { getLyricsFromUrl(it) } ?: emptyList()
    }

    /**
     * An http(s) address is fetched, anything else is read as a file path. A failed fetch gives
     * no lyrics.
     */
    override suspend fun getLyricsFromUrl(url: String): List<LyricLine> = withContext(Dispatchers.IO) {
        val content = if (url.startsWith("http://") || url.startsWith("https://")) {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) response.body.string() else null
            }
        } else {
            File(url.removePrefix("file://")).takeIf { it.isFile }?.readText()
        }
        content?.let { parse(it) } ?: emptyList()
    }

    /**
     * The lyrics file kept beside a local audio file under the same name (song.mp3 → song.lrc).
     */
    override suspend fun getEmbeddedLyrics(audioFilePath: String): List<LyricLine> {
        val lrc = File(audioFilePath.substringBeforeLast('.') + ".lrc")
        return if (lrc.isFile) getLyricsFromUrl(lrc.path) else emptyList()
    }

    // No lyrics search service is configured, so a search finds nothing.
    override suspend fun searchLyrics(artist: String, title: String): List<LyricLine> {
        return emptyList()
    }

    /**
     * Timed LRC lines, shifted by the file's [offset:] tag (a positive offset shows lines that
     * many milliseconds sooner); text without timestamps is spaced as plain lyrics.
     */
    private fun parse(content: String): List<LyricLine> {
        if (!LyricsParser.isValidLrcFormat(content)) return LyricsParser.parsePlainTextLyrics(content)
        val offset = LyricsParser.extractLrcMetadata(content).offset
        return LyricsParser.parseLrcContent(content).map {
            it.copy(timestamp = (it.timestamp - offset).coerceAtLeast(0L))
        }
    }
}
