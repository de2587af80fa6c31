/*
 * Holds one carousel snapshot: media items, selected index and flags for loading, errors, focus
 * and interaction, with derived values recomputed on every read.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.ui.graphics.Color
import top.bravelix.app.iplay.model.MediaModel

// 轮播状态管理 Data Class
data class CarouselState(
    val currentIndex: Int = 0,
    val isAutoScrollEnabled: Boolean = true,
    val isUserInteracting: Boolean = false,
    val extractedColor: Color? = null,
    val items: List<MediaModel> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val hasFocus: Boolean = true,
    val lastInteractionTime: Long = 0L
) {
    // 计算属性
    val hasItems: Boolean
        get() = items.isNotEmpty()

    val isValidIndex: Boolean
        get() = currentIndex in items.indices

    val currentItem: MediaModel?
        get() = if (isValidIndex) items[currentIndex] else null

    val shouldAutoScroll: Boolean
        get() = isAutoScrollEnabled && hasFocus && !isUserInteracting && items.size > 1

    /**
     * Wraps past the end to 0: with 3 items, index 2 gives 0.
     */
    val nextIndex: Int
        get() = (currentIndex + 1).takeIf { it < items.size } ?: 0

    /**
     * Wraps below zero to the last index: with 3 items, index 0 gives 2; an empty list gives -1.
     */
    val previousIndex: Int
        get() = (currentIndex - 1).takeIf { it >= 0 } ?: (items.size - 1)

    val shouldShowIndicators: Boolean
        get() = items.size > 1
}
