package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.ui.graphics.Color

/**
 * A single shared instance for places that need a (Color) -> Unit but should not react to the
 * color.
 */
object MediaContentColorCallback : (Color) -> Unit {
    // Accepts the color and ignores it
    override fun invoke(color: Color) {
    }
}
