package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable effect result that saves the grid's scroll position when disposed.
 */
class SaveScrollPositionOnDispose(
    private val viewModel: AlbumViewModel,
    private val gridState: LazyGridState,
) : DisposableEffectResult {
    /**
     * Reads the grid state at dispose time, so the position saved is the last one shown. The index
     * and pixel offset must be saved together to restore it.
     */
    override fun dispose() {
        viewModel.saveScrollPosition(
            gridState.firstVisibleItemIndex,
            gridState.firstVisibleItemScrollOffset,
        )
    }
}
