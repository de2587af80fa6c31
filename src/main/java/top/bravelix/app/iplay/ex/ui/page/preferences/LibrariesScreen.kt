/*
 * Shows the bundled open-source licence page in a WebView, under a top app bar whose back button
 * pops the last entry off the shared back stack. The asset is picked by isDarkMode, and the
 * WebView is set up to show it as a static, transparent local page.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack

@Serializable
object LibrariesScreen : Screen {
    @Composable
    override fun Content() {
        // Read from the composition local, so the back button acts on whatever stack the
        // surrounding navigation provides.
        val backStack = LocalBackStack.current
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(stringResource(R.string.setting_libraries))
                    },
                    navigationIcon = {
                        IconButton(onClick = { backStack.removeLastOrNull() }) {
                            // With contentDescription null, accessibility services get no label
                            // for this button.
                            Icon(
                                painter = painterResource(R.drawable.ic_baseline_arrow_),
                                contentDescription = null
                            )
                        }
                    }
                )
            },
            containerColor = Color.Transparent,
        ) { paddings ->
            FullscreenBox(Modifier.padding(paddings)) {
                val url = if (isDarkMode) "oss_license_dark.html" else "oss_license_light.html"
                // The factory builds and configures the WebView, and the asset is loaded inside
                // it.
                AndroidView(factory = {
                    WebView(it).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // Network images are blocked, JavaScript is off and the cache is bypassed,
                        // so only the asset's static content renders.
                        settings.blockNetworkImage = true
                        settings.javaScriptEnabled = false
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        isVerticalScrollBarEnabled = false
                        isHorizontalScrollBarEnabled = false
                        visibility = View.VISIBLE
                        // Together with the Scaffold's transparent container, this lets the
                        // content behind the screen show through.
                        setBackgroundColor(Color.Transparent.toArgb())
                        // The licence page is bundled with the app's assets
                        loadUrl("file:///android_asset/$url")
                    }
                })
            }
        }
    }
}
