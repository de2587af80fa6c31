package top.bravelix.app.iplay.ex.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import org.koin.compose.koinInject
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState

/**
 * The app's theme, light or dark as the appearance setting says (System follows the device).
 */
@Composable
fun iPlayTheme(content: @Composable () -> Unit) {
    val darkMode by koinInject<AppearancePreferences>().darkMode.collectAsState()
    val dark = when (darkMode) {
        DarkMode.Dark -> true
        DarkMode.System -> isSystemInDarkTheme()
        DarkMode.Light -> false
    }
    iPlayTheme(darkTheme = dark, content = content)
}

/**
 * The theme with the dark choice given, for screens that must not depend on the settings (the crash
 * screen).
 */
@Composable
fun iPlayTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalSpacing provides Spacing()) {
        MaterialTheme(
            colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(),
            content = content,
        )
    }
}
