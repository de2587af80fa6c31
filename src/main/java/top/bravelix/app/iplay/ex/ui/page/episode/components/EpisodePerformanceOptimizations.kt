/*
 * Composable helpers that cache derived values for the episode UI with remember, keyed on their
 * inputs, so each value is rebuilt only when an input changes. They cover the list conversion,
 * grid column count, progress flag, display title, date string, callback wrapper and image state.
 * A debug-only hook reports recompositions, and a plain function builds list item keys from
 * episode ids.
 */
package top.bravelix.app.iplay.ex.ui.page.episode.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.model.MediaModel

/**
 * 性能优化工具类，提供优化剧集组件性能的各种工具
 */

private val log by logger()

/**
 * 优化的记忆化函数，用于避免不必要的重新计算
 */
@Composable
fun rememberStableEpisodeList(
    episodes: List<MediaModel>
): List<StableMediaModel> {
    // Keys are compared with equals, so a new list equal to the previous one reuses the mapped
    // result.
    return remember(episodes) {
        episodes.map { StableMediaModel.from(it) }
    }
}

/**
 * 计算最佳列数以避免布局抖动
 */
@Composable
fun rememberOptimalColumns(
    screenWidth: Dp,
    isTV: Boolean,
    itemWidth: Dp = 280.dp,
    spacing: Dp = 12.dp
): Int {
    return remember(screenWidth, isTV, itemWidth, spacing) {
        if (isTV) {
            1
        } else {
            // Example: 800dp wide gives (768 / 292).toInt() = 2, clamped to 1..2, so 2 columns;
            // 1200dp gives 1168 / 292 = 4, clamped to 2..3, so 3.
            val availableWidth = screenWidth - 32.dp // padding
            val optimalColumns = (availableWidth / (itemWidth + spacing)).toInt()
            when {
                // Widths below 600dp always get one column, whatever optimalColumns is.
                screenWidth < 600.dp -> 1
                screenWidth < 900.dp -> optimalColumns.coerceIn(1, 2)
                else -> optimalColumns.coerceIn(2, 3)
            }
        }
    }
}

/**
 * 判断是否存在播放进度
 */
@Composable
fun rememberPlaybackProgress(
    playbackPosition: Long?
): Boolean {
    return remember(playbackPosition) {
        // Null and zero both count as no progress.
        playbackPosition != null && playbackPosition > 0L
    }
}

/**
 * 预计算的标题字符串，避免重复计算
 */
@Composable
fun rememberEpisodeDisplayTitle(
    title: String?,
    index: Int?
): String {
    return remember(title, index) {
        when {
            // An index always wins: index 3 with a null title gives "3. Episode 3".
            index != null -> "${index}. ${title ?: "Episode $index"}"
            title != null -> title
            else -> "Unknown Episode"
        }
    }
}

/**
 * 优化的颜色方案，目前为空实现
 */
@Composable
fun rememberOptimizedColors() {
}

/**
 * 记忆化的日期字符串
 */
@Composable
fun rememberFormattedDate(
    originalDate: String?
): String? {
    return remember(originalDate) {
        // Returns the original string unchanged
        originalDate
    }
}

/**
 * 稳定的回调函数包装器，避免不必要的重组
 */
@Composable
fun <T> rememberStableCallback(
    callback: (T) -> Unit
): StableCallback<T> {
    return remember(callback) {
        StableCallback(callback)
    }
}

/**
 * 优化的图片状态管理
 */
@Composable
fun rememberOptimizedImageState(
    imageUrl: String?,
    headerKey: String?,
    quality: Int = 6
): OptimizedImageState {
    return remember(imageUrl, headerKey, quality) {
        OptimizedImageState(imageUrl, headerKey, quality)
    }
}

/**
 * 性能监控辅助函数
 */
@Composable
fun TrackRecomposition(componentName: String) {
    // Checked during composition, so with debug logging off no SideEffect is registered at all.
    if (log.isDebugEnabled) {
        SideEffect {
            EpisodePerformanceMonitor.trackRecomposition(componentName)
        }
    }
}

/**
 * 优化的键生成函数，确保稳定性
 */
fun generateOptimizedKey(episode: StableMediaModel): String {
    // Built only from the id, so two episodes with the same id get the same key.
    return "episode_${episode.id}"
}
