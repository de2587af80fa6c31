package top.bravelix.app.iplay.ex.ui.page.musicplayer

/**
 * 重复模式
 */
enum class RepeatMode {
    /**
     * MusicPlayerUiState starts with this mode; shuffle is a separate flag there.
     */
    OFF,        // 不重复
    ONE,        // 单曲重复
    ALL         // 全部重复
}
