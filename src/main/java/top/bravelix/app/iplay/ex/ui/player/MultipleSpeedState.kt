package top.bravelix.app.iplay.ex.ui.player

/**
 * How a long-press speed-up stands; while the finger is down it is held.
 */
enum class MultipleSpeedState {
    Holding,
}
