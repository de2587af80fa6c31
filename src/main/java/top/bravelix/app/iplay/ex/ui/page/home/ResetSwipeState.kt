/*
 * Suspending helper that returns a swipe-to-dismiss state to settled, opting into the experimental
 * API.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SwipeToDismissBoxState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun resetSwipeState(state: SwipeToDismissBoxState) {
    state.reset()
}
