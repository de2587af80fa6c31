package top.bravelix.app.iplay.common.type

/**
 * The playback events reported to the server.
 */
enum class MediaPlayState {
    OPENING,
    PLAYING,
    PAUSED
}
