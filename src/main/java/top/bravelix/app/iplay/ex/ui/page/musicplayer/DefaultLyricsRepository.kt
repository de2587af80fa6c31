package top.bravelix.app.iplay.ex.ui.page.musicplayer

/**
 * 默认歌词仓库实现，所有方法均返回空列表
 */
class DefaultLyricsRepository : LyricsRepository {

    /**
     * Every lookup returns no lyrics, so callers cannot tell "not found" from "not supported"
     * here.
     */
    override suspend fun getLyrics(trackId: String): List<LyricLine> {
        return emptyList()
    }

    override suspend fun getLyricsFromUrl(url: String): List<LyricLine> {
        return emptyList()
    }

    override suspend fun getEmbeddedLyrics(audioFilePath: String): List<LyricLine> {
        return emptyList()
    }

    override suspend fun searchLyrics(artist: String, title: String): List<LyricLine> {
        return emptyList()
    }
}
