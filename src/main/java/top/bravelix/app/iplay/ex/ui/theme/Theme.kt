/*
 * Picks a Material colour scheme and wraps content in it along with LocalSpacing. The
 * settings-driven iPlayTheme and the fixed dark or light one both end in the private overload, so
 * spacing is provided the same way in either case.
 */
package top.bravelix.app.iplay.ex.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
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
    val prefs = koinInject<AppearancePreferences>()
    val amoled by prefs.amoledMode.collectAsState()
    val materialYou by prefs.materialYou.collectAsState()
    val context = LocalContext.current
    // Dynamic Material You colours need API 31. Below that, or with the setting off, the stock
    // dark or light scheme is used.
    var scheme = when {
        materialYou && Build.VERSION.SDK_INT >= 31 -> if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> darkColorScheme()
        else -> lightColorScheme()
    }
    // AMOLED only applies in dark mode. Background and surface become pure black, and every other
    // role keeps the chosen scheme's colour, so light mode with AMOLED on is left unchanged.
    if (dark && amoled) scheme = scheme.copy(background = Color.Black, surface = Color.Black)
    iPlayTheme(scheme, content)
}

/**
 * The theme with the dark choice given, for screens that must not depend on the settings (the crash
 * screen).
 */
@Composable
fun iPlayTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    // Ignores every appearance preference, including Material You and AMOLED.
    iPlayTheme(if (darkTheme) darkColorScheme() else lightColorScheme(), content)
}

@Composable
private fun iPlayTheme(colorScheme: ColorScheme, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalSpacing provides Spacing()) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
