/*
 * Stores each page's extracted color and logs it with its hex, luminance and alpha; if the page is
 * the visible current page, it also passes the color and bitmap to GlobalThemeManager.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import android.graphics.Bitmap
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import top.bravelix.app.iplay.ex.ui.theme.GlobalThemeManager

class PageColorLoggingCallback2(private val enableThemeExtraction: Boolean, private val extractedColors: MutableMap<Int, Color?>, private val page: Int, private val pagerState: PagerState, private val isVisible: Boolean): Function2<Color?, Bitmap?, Unit> {
    override fun invoke(color: Color?, bitmap: Bitmap?) {
        if (enableThemeExtraction) {
            // A null color is stored and logged too; it overwrites this page's earlier entry.
            extractedColors[page] = color

            // Enhanced logging for background color changes
            val colorInfo = color?.let { 
                "${String.format("#%08X", it.toArgb())} (luminance: ${String.format("%.2f", it.luminance())}, alpha: ${String.format("%.2f", it.alpha)})" 
            } ?: "null"
            // For example, opaque red logs as #FFFF0000 (luminance: 0.21, alpha: 1.00), and a null
            // color logs as "null".
            Log.debug("Monet color extracted for page $page: $colorInfo")

            // 如果当前页面是真正的目标页面，并且是可见状态，立即更新主题颜色
            if (page == pagerState.currentPage && isVisible && color != null) {
                Log.debug("Immediately updating background for current page $page with Monet color")
                // This is skipped for a null color; the bitmap is passed even when null.
                GlobalThemeManager.setBgColor(color)
                GlobalThemeManager.setBgImage(bitmap)
            }
        }
    }
}
