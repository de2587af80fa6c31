/*
 * Animates a lazy grid back to its first item, suspending until done.
 */
package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.foundation.lazy.grid.LazyGridState

suspend fun scrollGridToTop(gridState: LazyGridState) {
    gridState.animateScrollToItem(0)
}
