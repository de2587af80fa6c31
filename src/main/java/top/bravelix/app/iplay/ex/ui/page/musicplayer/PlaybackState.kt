package top.bravelix.app.iplay.ex.ui.page.musicplayer

/**
 * 播放状态枚举
 */
enum class PlaybackState {
    /**
     * MusicPlayerUiState starts in this state by default, before any track loads.
     */
    IDLE,       // 空闲
    LOADING,    // 加载中
    PLAYING,    // 播放中
    PAUSED,     // 已暂停
    ERROR       // 错误
}
