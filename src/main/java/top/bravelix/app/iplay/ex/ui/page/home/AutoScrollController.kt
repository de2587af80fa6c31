/*
 * Drives a looping carousel: start() runs a timer loop that, whenever shouldAutoScroll holds,
 * advances a shared index and reports it through onScrollToNext, and the manual navigate calls
 * report through that same callback. The focus, enabled and interaction flags are Compose state,
 * so the loop checks them on each tick. pauseForInteraction raises the interaction flag and clears
 * it again after resumeDelayMs.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

/**
 * 自动滚动控制器
 * 管理轮播图的自动滚动逻辑，包括：
 * - 定时器控制
 * - 焦点状态感知
 * - 动画暂停/恢复
 */
class AutoScrollController(
    var itemCount: Int,
    private val autoScrollIntervalMs: Long = 5000L,
    private val resumeDelayMs: Long = 3000L,
    // 滚动到目标索引的回调
    private val onScrollToNext: (Int) -> Unit
) {
    // 内部状态
    private var _isEnabled by mutableStateOf(true)
    private var _isUserInteracting by mutableStateOf(false)
    private var _hasFocus by mutableStateOf(true)
    private var _currentIndex by mutableStateOf(0)
    private var _lastInteractionTime by mutableStateOf(0L)
    private var _isRunning by mutableStateOf(false)
    /**
     * Counts pause calls, so that only the most recent pauseForInteraction clears the interaction
     * flag.
     */
    private var pauseToken = 0

    // 公开状态
    val isEnabled: Boolean get() = _isEnabled
    val isUserInteracting: Boolean get() = _isUserInteracting
    val hasFocus: Boolean get() = _hasFocus
    val currentIndex: Int get() = _currentIndex
    val lastInteractionTime: Long get() = _lastInteractionTime
    val isRunning: Boolean get() = _isRunning

    // 判断是否应该自动滚动
    val shouldAutoScroll: Boolean
        get() = _isEnabled
                && _hasFocus
                && !_isUserInteracting
                && itemCount > 1

    // 获取下一页索引（循环）
    private fun getNextIndex(): Int {
        // Wraps forward, e.g. with itemCount 3 index 2 becomes 0.
        return if (_currentIndex < itemCount - 1) {
            _currentIndex + 1
        } else {
            0
        }
    }

    // 自动滚动定时器
    suspend fun start() {
        // Keeps a second call from starting another loop while one runs.
        if (_isRunning) return
        _isRunning = true

        try {
            while (_isRunning) {
                // The first advance comes one full interval after start, and stop() takes effect
                // only when the current delay ends.
                delay(autoScrollIntervalMs)
                if (shouldAutoScroll) {
                    val nextIndex = getNextIndex()
                    _currentIndex = nextIndex
                    onScrollToNext(nextIndex)
                }
            }
        } finally {
            // Runs even when the coroutine is cancelled inside delay, so start() can be called
            // again later.
            _isRunning = false
        }
    }

    // 停止自动滚动
    fun stop() {
        _isRunning = false
    }

    // 设置启用状态
    fun setEnabled(enabled: Boolean) {
        _isEnabled = enabled
    }

    // 标记用户交互
    fun setUserInteracting(interacting: Boolean) {
        _isUserInteracting = interacting
        if (interacting) {
            _lastInteractionTime = System.currentTimeMillis()
        }
    }

    // 标记焦点状态
    fun setHasFocus(hasFocus: Boolean) {
        _hasFocus = hasFocus
    }

    // 设置当前索引
    fun setCurrentIndex(index: Int) {
        // Out-of-range indices are ignored.
        if (index in 0 until itemCount) {
            _currentIndex = index
        }
    }

    // 用户操作后暂停并延迟恢复
    suspend fun pauseForInteraction() {
        // Example: two taps give tokens 1 and 2, and the first call's finally sees 1 != 2, so it
        // leaves the flag set.
        val token = ++pauseToken
        setUserInteracting(true)
        try {
            delay(resumeDelayMs)
        } finally {
            // This runs on cancellation too, so a cancelled latest pause still resumes scrolling.
            if (token == pauseToken) setUserInteracting(false)
        }
    }

    // 手动切换到下一页
    fun navigateToNext() {
        val nextIndex = getNextIndex()
        _currentIndex = nextIndex
        onScrollToNext(nextIndex)
    }

    // 手动切换到上一页
    fun navigateToPrevious() {
        // Wraps backward, so index 0 goes to itemCount - 1.
        val prevIndex = if (_currentIndex > 0) _currentIndex - 1 else itemCount - 1
        _currentIndex = prevIndex
        onScrollToNext(prevIndex)
    }

    // 跳转到指定索引
    fun navigateToIndex(index: Int) {
        if (index in 0 until itemCount) {
            _currentIndex = index
            onScrollToNext(index)
        }
    }
}
