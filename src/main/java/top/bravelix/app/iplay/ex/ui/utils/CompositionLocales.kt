/*
 * Supplies the Screen navigation back stack through composition. Reading it without a provider
 * throws.
 */
package top.bravelix.app.iplay.ex.ui.utils

import androidx.compose.runtime.compositionLocalOf
import androidx.navigation3.runtime.NavBackStack
import top.bravelix.app.iplay.ex.presentation.Screen

val LocalBackStack = compositionLocalOf<NavBackStack<Screen>> { error("LocalBackStack not initialized!") }
