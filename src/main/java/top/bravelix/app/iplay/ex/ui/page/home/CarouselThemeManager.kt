/*
 * Holds one app-wide color taken from the carousel and shares it through read-only StateFlows,
 * with a lazily created instance handed out by getInstance. Every write to the color goes through
 * the enabled flag: updates are dropped while it is off, and turning it off also clears the color.
 * getHarmonizedColor is a separate pure helper that darkens or brightens a color to suit the
 * current scheme's background.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CarouselThemeManager {
    
    /**
     * Null means no color is available; collectors also see null after a clear or after disabling.
     */
    private val _extractedColor = MutableStateFlow<Color?>(null)
    val extractedColor: StateFlow<Color?> = _extractedColor.asStateFlow()
    
    private val _isThemeUpdateEnabled = MutableStateFlow(true)
    val isThemeUpdateEnabled: StateFlow<Boolean> = _isThemeUpdateEnabled.asStateFlow()
    
    /**
     * Stays 0L until the first accepted update, then holds wall-clock millis of the latest
     * accepted update, including updates to null.
     */
    private val _lastUpdateTime = MutableStateFlow(0L)
    val lastUpdateTime: StateFlow<Long> = _lastUpdateTime.asStateFlow()
    
    companion object {        
        @Volatile
        private var INSTANCE: CarouselThemeManager? = null
        
        fun getInstance(): CarouselThemeManager {
            // The @Volatile read skips locking once the instance exists; the second null check
            // inside synchronized stops two racing threads from each building one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CarouselThemeManager().also { INSTANCE = it }
            }
        }
    }
    
    /**
     * 更新提取的颜色
     */
    fun updateExtractedColor(color: Color?) {
        // While disabled, the new color is discarded and the timestamp is left unchanged.
        if (_isThemeUpdateEnabled.value) {
            _extractedColor.value = color
            _lastUpdateTime.value = System.currentTimeMillis()
        }
    }
    
    /**
     * 设置主题更新启用状态
     */
    fun setThemeUpdateEnabled(enabled: Boolean) {
        _isThemeUpdateEnabled.value = enabled
        // Re-enabling does not bring the old color back; the next updateExtractedColor call has to
        // supply one.
        if (!enabled) {
            _extractedColor.value = null
        }
    }
    
    /**
     * 清除提取的颜色
     */
    fun clearExtractedColor() {
        // Unlike updateExtractedColor, this clears even while disabled and does not touch
        // lastUpdateTime.
        _extractedColor.value = null
    }
    
    /**
     * 颜色协调算法 - 根据当前主题调整颜色
     */
    fun getHarmonizedColor(
        baseColor: Color,
        currentScheme: ColorScheme
    ): Color {
        return try {
            // 根据当前主题明暗调整颜色
            val isLightTheme = currentScheme.background.luminance() > 0.5f
            
            // A white background has luminance 1, so it takes the light branch: a channel of 0.5
            // becomes 0.4. On a dark background 0.5 becomes 0.6, and 0.0 is raised to the 0.1
            // floor.
            if (isLightTheme) {
                // 浅色主题：降低亮度
                baseColor.copy(
                    red = (baseColor.red * 0.8f).coerceAtMost(0.9f),
                    green = (baseColor.green * 0.8f).coerceAtMost(0.9f),
                    blue = (baseColor.blue * 0.8f).coerceAtMost(0.9f)
                )
            } else {
                // 深色主题：增加亮度，保持可见性
                baseColor.copy(
                    red = (baseColor.red * 1.2f).coerceAtLeast(0.1f),
                    green = (baseColor.green * 1.2f).coerceAtLeast(0.1f),
                    blue = (baseColor.blue * 1.2f).coerceAtLeast(0.1f)
                )
            }
        } catch (e: Exception) {
            // 如果协调失败，返回原始颜色
            baseColor
        }
    }
}
