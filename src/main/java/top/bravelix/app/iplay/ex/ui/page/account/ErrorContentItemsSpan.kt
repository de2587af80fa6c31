/*
 * Maps a grid index to a span by passing the span scope and the item at that index to span. An
 * index outside items throws.
 */
package top.bravelix.app.iplay.ex.ui.page.account

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ErrorContentItemsSpan(
    private val span: Function2<LazyGridItemSpanScope, Any, GridItemSpan>,
    private val items: List<Any>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, items.get(index))
    }
}
