/*
 * Tests whether a list index lies near the visible window, and hands an image URL to content only
 * when visible, so items outside that window get null.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

object LazyLoading {
    @Composable
    fun isItemVisible(
        listState: LazyListState,
        index: Int,
        range: Int = 2
    ): Boolean {
        return listState.layoutInfo.visibleItemsInfo.let { visibleItems ->
            val firstVisible = visibleItems.firstOrNull()?.index ?: 0
            val lastVisible = visibleItems.lastOrNull()?.index ?: 0
            // Shown items 5..9 with range 2: indices 3..11 pass.
            index >= firstVisible - range && index <= lastVisible + range
        }
    }

    @Composable
    fun LazyImageLoader(
        url: String?,
        isVisible: Boolean,
        content: @Composable (String?) -> Unit
    ) {
        content(if (isVisible) url else null)
    }
}
