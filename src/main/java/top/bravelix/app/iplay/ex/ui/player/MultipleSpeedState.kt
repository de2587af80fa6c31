package top.bravelix.app.iplay.ex.ui.player

/**
 * A long-press speed-up: held while the finger is down, or locked until the next long press.
 */
enum class MultipleSpeedState {
    Holding,
    Locked,
}
