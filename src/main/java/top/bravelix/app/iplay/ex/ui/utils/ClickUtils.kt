/*
 * Wraps combinedClickable so that single clicks go through a remembered ClickDebouncer, while long
 * clicks, enabled state, indication and interaction source pass straight to combinedClickable.
 */
package top.bravelix.app.iplay.ex.ui.utils

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Indication
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * 带防抖功能的 combinedClickable 扩展函数
 *
 * 使用示例：
 * ```
 * Modifier.debouncedCombinedClickable(
 *     debounceTime = 500,
 *     onClick = { /* 单击处理 */ },
 *     onLongClick = { /* 长按处理 */ }
 * )
 * ```
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.debouncedCombinedClickable(
    debounceTime: Long = 500L,
    enabled: Boolean = true,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = null,
): Modifier = composed {
    // Remembered without keys, so the debounceTime given at first composition stays in force even
    // if later calls pass a different value.
    val debouncer = remember { ClickDebouncer(debounceTime) }
    // A caller-supplied source is used as is. Otherwise a new one is created once and kept across
    // recompositions.
    val finalInteractionSource = interactionSource ?: remember { MutableInteractionSource() }

    // 使用 remember 缓存防抖后的点击事件
    val debouncedOnClick = remember(debouncer, onClick) {
        { debouncer.processClick(onClick) }
    }

    // Only onClick is wrapped. onLongClick reaches combinedClickable unchanged, so repeated long
    // presses are not debounced.
    this.combinedClickable(
        interactionSource = finalInteractionSource,
        indication = indication,
        enabled = enabled,
        onClick = debouncedOnClick, // 使用防抖后的点击事件
        onLongClick = onLongClick
    )
}
