/*
 * Updates a shared recently-played flag from the play history, but only while the floating action
 * menu is expanded.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import androidx.compose.runtime.MutableState
import top.bravelix.app.iplay.ex.utils.history.RecentlyPlayedOps

internal class FabRecentlyPlayedLoader(
    private val fabMenuExpandedState: MutableState<Boolean>,
    private val hasRecentlyPlayedState: MutableState<Boolean>
) {
    suspend fun load() {
        // A collapsed menu leaves the flag at its last value.
        if (fabMenuExpandedState.value) {
            val hasRecentlyPlayed = RecentlyPlayedOps.hasRecentlyPlayed()
            hasRecentlyPlayedState.value = hasRecentlyPlayed
        }
    }
}
