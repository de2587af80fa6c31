package top.bravelix.app.iplay.ex.ui.page.musicplayer

/**
 * 歌词行数据类
 */
data class LyricLine(
    val timestamp: Long, // 毫秒
    val text: String,
    val isHighlighted: Boolean = false
)
