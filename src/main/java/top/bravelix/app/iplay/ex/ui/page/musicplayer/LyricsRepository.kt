/*
 * Suspending lyric lookups by track id, by URL or path, by local audio file, or by artist and
 * title; each returns LyricLine lists.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

/**
 * 歌词数据仓库接口
 */
interface LyricsRepository {
    suspend fun getLyrics(trackId: String): List<LyricLine>
    suspend fun getLyricsFromUrl(url: String): List<LyricLine>
    suspend fun getEmbeddedLyrics(audioFilePath: String): List<LyricLine>
    suspend fun searchLyrics(artist: String, title: String): List<LyricLine>
}
