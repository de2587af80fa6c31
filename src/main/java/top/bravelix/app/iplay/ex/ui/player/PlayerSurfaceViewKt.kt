/*
 * Normalizes an optional playback time in seconds, so that null, NaN, infinite, zero or negative
 * values all become 0.0.
 */
@file:JvmName("PlayerSurfaceViewKt")

package top.bravelix.app.iplay.ex.ui.player

internal fun Double?.validPlaybackSeconds(): Double {
    return if (this == null || !this.isFinite() || this <= 0.0) 0.0 else this
}
