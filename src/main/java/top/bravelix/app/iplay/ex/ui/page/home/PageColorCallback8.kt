/*
 * Receives the color and bitmap extracted for one pager page, stores the color under that page,
 * and sends both to GlobalThemeManager when that page is the visible current page.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import android.graphics.Bitmap
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.graphics.Color
import top.bravelix.app.iplay.ex.ui.theme.GlobalThemeManager

class PageColorCallback8(private val enableThemeExtraction: Boolean, private val extractedColors: MutableMap<Int, Color?>, private val page: Int, private val pagerState: PagerState, private val isVisible: Boolean): Function2<Color?, Bitmap?, Unit> {
    override fun invoke(color: Color?, bitmap: Bitmap?) {
        if (enableThemeExtraction) {
            // A null color is stored as well, overwriting any earlier entry for this page.
            extractedColors[page] = color

            // 如果当前页面是真正的目标页面，并且是可见状态，立即更新主题颜色
            if (page == pagerState.currentPage && isVisible && color != null) {
                // currentPage is read when the callback runs, but isVisible is fixed at
                // construction; the bitmap is passed even when null.
                GlobalThemeManager.setBgColor(color)
                GlobalThemeManager.setBgImage(bitmap)
            }
        }
    }
}
