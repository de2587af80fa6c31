/*
 * Hosts the main Compose UI and opens iplay links in the player. onCreate registers the activity
 * in Bean, where IPlaySchemeRouterActivity looks for it, and holds the splash screen for at least
 * 800 ms. It may also check for updates, sets the themed content with a navigation back stack, and
 * starts one background pass that auto-connects saved network connections. Links arriving through
 * onCreate or onNewIntent are parsed by IPlayPlaybackQueryUtil into a PlayerActivity intent.
 * onDestroy clears the Bean entry even when the superclass call fails.
 */
package top.bravelix.app.iplay.ex

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewTreeObserver
import android.animation.ObjectAnimator
import android.view.animation.AnticipateInterpolator
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntOffset
import androidx.core.animation.doOnEnd
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import top.bravelix.app.iplay.Repository.NetworkRepository
import org.slf4j.Logger
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.MainScreen
import top.bravelix.app.iplay.ex.ui.page.networkstreaming.proxy.ProxyLifecycleObserver
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.ui.theme.GlobalThemeManager
import top.bravelix.app.iplay.ex.ui.theme.iPlayTheme
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.update.UpdateManagerImpl
import top.bravelix.app.iplay.module.Bean


private val log: Logger by logger()

class MainActivity: ComponentActivity() {

    private val appearancePreferences: AppearancePreferences by inject()
    internal val networkRepository: NetworkRepository by inject()
    private val advancedPreferences: AdvancedPreferences by inject()
    val log by logger()

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen is called before super.onCreate, as the AndroidX splash screen
        // library requires.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        // While this is set, the router forwards every iplay link here instead of launching the
        // player itself.
        Bean.XSET(MainActivity::class.java, this)
        // 启动屏至少保持 800ms
        val startTime = System.currentTimeMillis()
        // The condition is polled until it turns false, so the splash stays for at least 800 ms.
        // Checked 300 ms after start, for example, it returns true and keeps the splash up.
        splashScreen.setKeepOnScreenCondition { System.currentTimeMillis() - startTime < 800L }

        // 注册代理生命周期观察者
        lifecycle.addObserver(ProxyLifecycleObserver())

        // Runs before setContent, and does nothing unless forced or unless the auto-upgrade
        // preference is on.
        checkForUpdate()

        setContent {
            val darkMode by appearancePreferences.darkMode.collectAsState()
            val isSystemDarkTheme = isSystemInDarkTheme()

            // DarkMode.Dark forces dark, System follows the device setting, and any other value
            // means light.
            val finalDarkMode = when (darkMode) {
                top.bravelix.app.iplay.ex.ui.theme.DarkMode.Dark -> true
                top.bravelix.app.iplay.ex.ui.theme.DarkMode.System -> isSystemDarkTheme
                else -> false
            }

            // This call is part of the composition, so a change of finalDarkMode re-applies the
            // status bar style. The lambda replaces system dark-mode detection with the app
            // setting.
            enableEdgeToEdge(
                statusBarStyle = SystemBarStyle.auto(
                    Color.White.toArgb(),
                    Color.Transparent.toArgb()
                ) {
                    finalDarkMode
                },
            )

            // Keyed on Unit, so the pass runs once while this composition is active, starting 500
            // ms after it enters.
            LaunchedEffect(Unit) {
                delay(500)
                launch(Dispatchers.IO) {
                    try {
                        // Connections are tried one after another. A failed Result is logged and
                        // the loop goes on, but a thrown exception ends the remaining attempts.
                        val autoConnectConnections = networkRepository.getAutoConnectConnections()

                        autoConnectConnections.forEach { connection ->
                            withContext(Dispatchers.Main) {
                                log.debug("Auto-connecting to: ${connection.name}")
                            }
                            val result = networkRepository.connect(connection)
                            result.onSuccess {
                                withContext(Dispatchers.Main) {
                                    log.debug("Auto-connected successfully: ${connection.name}")
                                }
                            }.onFailure { error ->
                                withContext(Dispatchers.Main) {
                                    log.error("Auto-connect failed for ${connection.name}: ${error.message}")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            log.error("Error during auto-connect", e)
                        }
                    }
                }
            }

            iPlayTheme {
                Surface {
                    Navigator()
                }
            }
        }

        // 处理iplay协议intent
        handleIPlayIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return the new link.
        setIntent(intent)
        // 处理iplay协议intent
        handleIPlayIntent(intent)
    }

    // Ignores intents without data, or whose data does not start with iplay (iplays also passes).
    // It picks the target the same way the router does.
    private fun handleIPlayIntent(intent: Intent) {
        val uri = intent.data ?: return

        val uriString = uri.toString()
        if (!uriString.startsWith("iplay")) return

        // 处理 iplay://play?type=url&url=base64
        val playUri = if ((uri.host ?: "") == "play") {
            val type = uri.getQueryParameter("type")
            if (type == "url") {
                val base64Url = uri.getQueryParameter("url") ?: return
                val decodedUrl = try {
                    String(Base64.decode(base64Url, Base64.DEFAULT))
                } catch (e: IllegalArgumentException) {
                    log.error("Invalid url parameter in iplay link", e)
                    return
                }
                Uri.parse(decodedUrl)
            } else {
                uri
            }
        } else {
            // 其他情况将 iplay 前缀替换为 http
            val urlStr = uriString.replaceFirst(Regex("^iplay"), "http")
            Uri.parse(urlStr)
        }

        // The original link comes second, so its iplay.* parameters take precedence over those on
        // the target.
        val query = IPlayPlaybackQueryUtil.extract(playUri, uri)

        // 深链接只用于网络播放地址，不打开本地文件或内容提供者
        val targetScheme = query.url?.scheme?.lowercase()
        if (targetScheme == "file" || targetScheme == "content") {
            log.error("Rejected iplay link with local scheme: $targetScheme")
            return
        }

        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, query.url).apply {
            setClass(this@MainActivity, PlayerActivity::class.java)
            addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Grants read access to the data URI for PlayerActivity; the extras come from
            // applyToIntent.
            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            IPlayPlaybackQueryUtil.applyToIntent(this, query)
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        // The finally block clears the Bean entry even if super.onDestroy throws, so the router
        // stops forwarding links here.
        try {
            super.onDestroy()
        } catch (e: Exception) {
            log.error("Error during onDestroy $e")
        } finally {
            Bean.XSET(MainActivity::class.java, null)
        }
    }

    private fun SplashScreen.setupSplashScreen() {
        var isReady = false
        val root = findViewById<View>(android.R.id.content)!!

        // 主要保护：监听内容首次绘制
        root.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (isReady) {
                        root.viewTreeObserver.removeOnPreDrawListener(this)
                        return true
                    }
                    return false
                }
            }
        )

        // 最小显示时间
        root.postDelayed({
            isReady = true
        }, 800L)

        // 设置退出动画
        setOnExitAnimationListener { splashScreenView ->
            // 设置状态栏和导航栏颜色
            window.statusBarColor = android.graphics.Color.TRANSPARENT
            window.navigationBarColor = android.graphics.Color.TRANSPARENT

            // 图标动画，结束后移除启动屏
            ObjectAnimator.ofFloat(
                splashScreenView.iconView,
                "translationY",
                0f,
                -splashScreenView.iconView.height.toFloat(),
            ).apply {
                interpolator = AnticipateInterpolator()
                this.duration = 500L
                start()
                doOnEnd {
                    splashScreenView.remove()
                }
            }

            // 图标缩放和淡出动画
            ObjectAnimator.ofFloat(splashScreenView.iconView, "scaleX", 1f, 0.8f).apply {
                this.duration = 500L
                start()

            }
            ObjectAnimator.ofFloat(splashScreenView.iconView, "scaleY", 1f, 0.8f).apply {
                this.duration = 500L
                start()

            }
            ObjectAnimator.ofFloat(splashScreenView.iconView, "alpha", 1f, 0f).apply {
                this.duration = 500L
                start()

            }
        }
    }


    // force skips the preference check, and a new UpdateManagerImpl is created for each check.
    fun checkForUpdate(force: Boolean = false) {
        if (force || advancedPreferences.turnOnAutoUpgrade.get()) {
            val updateManager = UpdateManagerImpl()
            updateManager.checkForUpdate(this@MainActivity, force)
        }
    }

    @Composable
    fun Navigator() {
        // The stack starts at MainScreen and holds Screen entries; the cast lets them be used as
        // Screen.
        @Suppress("UNCHECKED_CAST")
        val backStack = rememberNavBackStack(MainScreen) as NavBackStack<Screen>

        val bgColor = GlobalThemeManager.bgColor.collectAsStateWithLifecycle()

        // Gives nested screens access to this back stack through LocalBackStack.
        CompositionLocalProvider(LocalBackStack provides backStack) {
            // Forward navigation slides the new screen in from the right by half the width while
            // the old one slides left by half, and pops mirror this. On a 1080 px wide screen that
            // means offsets of 540 and -540 over 220 ms. Predictive back scales between 1 and 0.9
            // around a point one width left of the screen, after a 30 ms delay. Back removes the
            // top entry, or does nothing on an empty stack.
            NavDisplay(
                modifier = Modifier.background(bgColor.value),
                backStack = backStack,
                onBack = { backStack.removeLastOrNull() },
                transitionSpec = {
                    fadeIn(tween(220)) + slideIn(tween(220)) { IntOffset(it.width / 2, 0) } togetherWith
                            fadeOut(tween(220)) + slideOut(tween(220)) { IntOffset(-it.width / 2, 0) }
                },
                popTransitionSpec = {
                    fadeIn(tween(220)) + slideIn(tween(220)) { IntOffset(-it.width / 2, 0) } togetherWith
                            fadeOut(tween(220)) + slideOut(tween(220)) { IntOffset(it.width / 2, 0) }
                },
                predictivePopTransitionSpec = {
                    fadeIn(tween(220)) + scaleIn(tween(220, 30), 0.9f, TransformOrigin(-1f, .5f)) togetherWith
                            fadeOut(tween(220)) + scaleOut(tween(220, 30), 0.9f, TransformOrigin(-1f, .5f))
                },
                entryProvider = { route ->
                    NavEntry(
                        key = route,
                    ) {
                        // Each route draws its own content, and the entry key is the route itself.
                        route.Content()
                    }
                }
            )
        }
    }
}
