package top.bravelix.app.iplay.ex.ui.player

/**
 * Calling this leaves the player and subtitle metadata unchanged.
 */
internal suspend fun removeSubtitle() {
    // Intentionally does nothing.
}
