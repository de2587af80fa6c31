/*
 * Fills its place with a Box and tells its content whether the app is shown dark, resolving the
 * stored DarkMode setting: System follows isSystemInDarkTheme, and the other two are fixed.
 * FullscreenBoxScope wraps the Box's own scope by delegation, so the content keeps align and
 * matchParentSize and can also read isDarkMode.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import org.koin.compose.koinInject
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.ui.theme.DarkMode

/** A box filling its place, whose content knows whether the app is shown dark. */
class FullscreenBoxScope(val isDarkMode: Boolean, box: BoxScope) : BoxScope by box

@Composable
fun FullscreenBox(modifier: Modifier = Modifier, content: @Composable FullscreenBoxScope.() -> Unit) {
    // The setting is read as live state, so changing it recomposes the box and its content.
    val darkMode by koinInject<AppearancePreferences>().darkMode.collectAsState()
    val dark = when (darkMode) {
        DarkMode.Dark -> true
        DarkMode.System -> isSystemInDarkTheme()
        DarkMode.Light -> false
    }
    Box(modifier.fillMaxSize()) { FullscreenBoxScope(dark, this).content() }
}
