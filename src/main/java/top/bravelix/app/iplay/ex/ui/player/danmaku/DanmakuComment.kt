package top.bravelix.app.iplay.ex.ui.player.danmaku

/**
 * One bullet comment: shown from [timeSeconds] into the video, an RGB [color], and a [mode] of 4
 * (fixed at the bottom), 5 (fixed at the top) or any other (scrolling).
 */
data class DanmakuComment(
    val timeSeconds: Float,
    val text: String,
    val color: Int,
    val mode: Int,
)
