package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.ui.graphics.Color

/**
 * 轮播主题状态数据类
 */
data class CarouselThemeState(
    val extractedColor: Color?,
    val isThemeUpdateEnabled: Boolean,
    val updateColor: (Color) -> Unit,
    val setThemeUpdateEnabled: (Boolean) -> Unit,
    val clearColor: () -> Unit
) {
    /**
     * 获取调整后的强调色，用于UI元素
     */
    val accentColor: Color?
        get() = extractedColor?.copy(alpha = 0.8f)
    
    /**
     * 获取调整后的背景色调
     */
    val backgroundTint: Color?
        get() = extractedColor?.copy(alpha = 0.1f)
    
    /**
     * 检查当前是否应该应用主题颜色
     */
    val hasThemeColor: Boolean
        get() = extractedColor != null && isThemeUpdateEnabled
}
