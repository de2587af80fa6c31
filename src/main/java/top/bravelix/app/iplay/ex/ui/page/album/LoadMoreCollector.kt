package top.bravelix.app.iplay.ex.ui.page.album

import kotlinx.coroutines.flow.FlowCollector

/**
 * Receives indices from a flow and forwards non-negative values to paging.
 */
internal class LoadMoreCollector<T>(
    private val onLoadMore: (Int) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Negative values are dropped, while zero still counts as a valid index.
        if (value >= 0) {
            onLoadMore(value)
        }
    }
}
