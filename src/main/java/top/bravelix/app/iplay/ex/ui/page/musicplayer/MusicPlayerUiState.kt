package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.ui.graphics.Color

/**
 * 音乐播放器 UI 状态
 */
data class MusicPlayerUiState(
    // 播放控制
    val track: AudioTrack? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    
    // 歌词相关
    val lyrics: List<LyricLine> = emptyList(),
    val hasLyrics: Boolean = false,
    val lyricsLoading: Boolean = false,
    val currentLyricIndex: Int = -1,
    
    // 播放状态
    val duration: Long = 0L,
    val currentPosition: Long = 0L,
    val playbackState: PlaybackState = PlaybackState.IDLE,
    val playbackSpeed: Float = 1.0f,
    val repeatMode: RepeatMode = RepeatMode.OFF,
    val shuffleEnabled: Boolean = false,
    
    val backgroundColor: Color? = null,
    
    // 播放控制能力
    val canSeekForward: Boolean = true,
    val canSeekBackward: Boolean = true,
    val hasNextTrack: Boolean = false,
    val hasPreviousTrack: Boolean = false,
)
