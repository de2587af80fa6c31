/*
 * Groups the carousel index, interaction flag and focus flag with the setter callbacks that change
 * them.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import kotlinx.coroutines.delay

// State holder for carousel auto-scroll logic
data class AutoScrollState(
    val currentIndex: Int,
    val isUserInteracting: Boolean,
    val hasFocus: Boolean,
    val setCurrentIndex: (Int) -> Unit,
    val setUserInteracting: (Boolean) -> Unit,
    val setHasFocus: (Boolean) -> Unit
) {
    /**
     * Sets the interacting flag, waits durationMs, then clears it; cancelling the coroutine
     * mid-wait leaves the flag set.
     */
    suspend fun pauseForInteraction(durationMs: Long = 3000) {
        setUserInteracting(true)
        delay(durationMs)
        setUserInteracting(false)
    }
}
