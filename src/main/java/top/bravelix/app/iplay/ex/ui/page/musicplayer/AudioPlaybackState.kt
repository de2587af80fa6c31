/*
 * Holds one immutable snapshot of audio playback: play state, position and length, current track,
 * repeat and shuffle settings, playlist and index.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

data class AudioPlaybackState(
    val isPlaying: Boolean = false,
    val currentPosition: Long = 0L,
    val duration: Long = 0L,
    val currentTrack: AudioTrack? = null,
    val repeatMode: RepeatMode = RepeatMode.OFF,
    val shuffleEnabled: Boolean = false,
    val playlist: List<AudioTrack> = emptyList(),
    val currentTrackIndex: Int = -1
)
