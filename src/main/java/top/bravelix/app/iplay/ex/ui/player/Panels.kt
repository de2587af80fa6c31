package top.bravelix.app.iplay.ex.ui.player

/**
 * The side panel shown over the video, if any; gestures reach the video only with None (unless
 * allowed in panels).
 */
enum class Panels {
    None,
    MultiCard,
}
