/*
 * Reads whether any play history exists and writes the answer into a Compose state on every call,
 * with no menu check.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import androidx.compose.runtime.MutableState
import top.bravelix.app.iplay.ex.utils.history.RecentlyPlayedOps

internal class RecentlyPlayedLoader(
    private val hasRecentlyPlayedState: MutableState<Boolean>
) {
    suspend fun load() {
        val hasRecentlyPlayed = RecentlyPlayedOps.hasRecentlyPlayed()
        hasRecentlyPlayedState.value = hasRecentlyPlayed
    }
}
