package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember

import top.bravelix.app.iplay.bean.INavigator

/**
 * Null default, so lookups outside NavigationBridgeProvider get null.
 */
val LocalNavigationBridge = compositionLocalOf<ComposeNavigationBridge?> { null }

@Composable
fun rememberNavigationBridge(): ComposeNavigationBridge {
    return remember { ComposeNavigationBridge(null) }
}

@Composable
fun NavigationBridgeProvider(
    navigator: INavigator?,
    content: @Composable () -> Unit
) {
    // A new bridge is built only when navigator changes; other recompositions reuse the same
    // instance.
    val bridge = remember(navigator) {
        ComposeNavigationBridge(navigator)
    }
    CompositionLocalProvider(LocalNavigationBridge provides bridge) {
        content()
    }
}

@Composable
fun useNavigationBridge(): ComposeNavigationBridge? {
    return LocalNavigationBridge.current
}
