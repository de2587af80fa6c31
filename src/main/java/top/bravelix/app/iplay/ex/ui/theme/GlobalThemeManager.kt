package top.bravelix.app.iplay.ex.ui.theme

import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The app-wide backdrop: the colour and image taken from the artwork on show, painted behind the pages.
 */
object GlobalThemeManager {
    // Transparent until some artwork sets a colour, so the theme's own background shows.
    private val _bgColor = MutableStateFlow(Color.Transparent)
    val bgColor: StateFlow<Color> = _bgColor.asStateFlow()

    private val _bgImage = MutableStateFlow<ImageBitmap?>(null)
    val bgImage: StateFlow<ImageBitmap?> = _bgImage.asStateFlow()

    fun setBgColor(color: Color) {
        _bgColor.value = color
    }

    fun setBgImage(bitmap: Bitmap?) {
        _bgImage.value = bitmap?.asImageBitmap()
    }
}
