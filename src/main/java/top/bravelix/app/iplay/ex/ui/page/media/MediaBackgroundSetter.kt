/*
 * Passes each color it receives to MediaViewModel.setBackground, as a plain (Color) -> Unit
 * function.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import androidx.compose.ui.graphics.Color

internal class MediaBackgroundSetter(private val viewModel: MediaViewModel) : (Color) -> Unit {
    override fun invoke(color: Color) = viewModel.setBackground(color)
}
