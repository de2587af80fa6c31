/*
 * Stateless helpers that match lyric lines to playback time, pair translations by timestamp and
 * tidy line text.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import kotlin.math.abs

// 工具函数
object LyricsUtils {
    
    /**
     * 查找当前时间对应的歌词索引
     */
    fun findCurrentLyricIndex(lyrics: List<LyricLine>, currentPosition: Long): Int {
        if (lyrics.isEmpty()) return -1
        
        // Assumes ascending timestamps and returns the line before the first later one, e.g. times
        // 0, 5000, 9000 at position 6000 give 1; a position before the first line gives -1.
        for (i in lyrics.indices) {
            if (currentPosition >= lyrics[i].timestamp) {
                continue
            } else {
                return i - 1
            }
        }
        return lyrics.lastIndex
    }
    
    /**
     * 获取指定时间范围内的歌词
     */
    fun getLyricsInRange(lyrics: List<LyricLine>, startTime: Long, endTime: Long): List<LyricLine> {
        return lyrics.filter { it.timestamp in startTime..endTime }
    }
    
    /**
     * 合并主歌词和翻译歌词
     */
    fun mergeLyrics(
        originalLyrics: List<LyricLine>,
        translatedLyrics: List<LyricLine>
    ): List<Pair<LyricLine, LyricLine?>> {
        return originalLyrics.map { original ->
            val translated = translatedLyrics.find { 
                // The first translation within 499 ms wins, so 10000 pairs with 10450 but not with
                // 10500.
                abs(it.timestamp - original.timestamp) < 500 // 500ms内的匹配
            }
            Pair(original, translated)
        }
    }
    
    /**
     * 清理歌词文本
     */
    fun cleanLyricText(text: String): String {
        // For example "  -- Hi   there _" becomes "Hi there".
        return text.trim()
            .replace("\\s+".toRegex(), " ")
            .replace("^[\\s\\-_]+|[\\s\\-_]+$".toRegex(), "")
    }
}
