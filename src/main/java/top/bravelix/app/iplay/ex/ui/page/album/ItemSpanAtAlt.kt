/*
 * Adapts an item-based span function to the index-based signature, passing the span scope through
 * unchanged.
 */
package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Span lambda for [LazyGridScope.items]. */
internal class ItemSpanAtAlt(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside the list makes the lookup throw.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
