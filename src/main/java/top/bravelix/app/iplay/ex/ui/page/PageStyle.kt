/*
 * Carries a page's visual style, which here is only a nullable Compose background brush.
 */
package top.bravelix.app.iplay.ex.ui.page

import androidx.compose.ui.graphics.Brush

data class PageStyle(
    val bgBrush: Brush?,
)
