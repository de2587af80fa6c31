package top.bravelix.app.iplay.ex.ui.player

/**
 * Sealed class representing UI state updates emitted by the player.
 *
 * Most subtypes are **data classes** (except [VideoZoom], [AspectRatio], [None] which are
 * `object`s because they carry no payload).
 */
sealed class PlayerUpdates {
    /**
     * These updates carry no payload, so one shared instance is enough and equality is by type.
     */
    data object VideoZoom : PlayerUpdates()
    data object AspectRatio : PlayerUpdates()
    data object None : PlayerUpdates()       ///< No update.
    /**
     * Playback speed update.
     *
     * @property speed The new multiplier.
     * @property state State of the speed change, [MultipleSpeedState.Holding] by default.
     */
    data class MultipleSpeed(val speed: Float, val state: MultipleSpeedState = MultipleSpeedState.Holding) : PlayerUpdates()
    /**
     * Fully qualified because this nested class's name shadows the top-level RepeatMode type.
     */
    data class RepeatMode(val mode: top.bravelix.app.iplay.ex.ui.page.musicplayer.RepeatMode) : PlayerUpdates()
    data class Shuffle(val enabled: Boolean) : PlayerUpdates()
    data class ShowText(val value: String) : PlayerUpdates()
}
