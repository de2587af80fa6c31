package top.bravelix.app.iplay.ex.ui.page.musicplayer

/**
 * 歌词元数据
 */
data class LrcMetadata(
    var title: String = "",
    var artist: String = "",
    var album: String = "",
    var creator: String = "",
    var offset: Long = 0L,
    var length: String = "",
    var editor: String = "",
    var version: String = ""
)
