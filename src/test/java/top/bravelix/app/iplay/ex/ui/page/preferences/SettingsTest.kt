package top.bravelix.app.iplay.ex.ui.page.preferences

import android.app.Activity
import android.app.DownloadManager
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.theme.iPlayTheme
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.Snapshot
import androidx.navigation3.runtime.NavBackStack
import top.bravelix.app.icast.LoopbackRenderer
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.PlayerButton
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.ui.theme.DarkMode
import top.bravelix.app.iplay.util.PackageUtil
import java.net.InetSocketAddress
import java.time.Duration

/** The settings from the main screen: each screen's rows, the layout editor, About and licences, the update check. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h3000dp")
class SettingsTest {
    private inline fun <reified T : Any> get(): T = KoinJavaComponent.get(T::class.java)

    private lateinit var backStack: NavBackStack<Screen>

    // The settings hub as the main screen's navigator shows it: the program's theme over the top screen of the stack.
    private fun openSettings(): Activity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        backStack = NavBackStack(PreferencesScreen)
        activity.setContent {
            CompositionLocalProvider(LocalBackStack provides backStack) {
                iPlayTheme { Surface { backStack.last().Content() } }
            }
        }
        idle()
        return activity
    }

    private fun back() {
        backStack.removeLastOrNull()
        idle()
    }

    @Test
    fun eachScreenOpensWithItsRowsAndAChangeReachesItsReader() {
        val activity = openSettings()
        val rows = mapOf(
            "Appearance" to "AMOLED mode", "Player" to "Select player kernel", "Player controls" to "Top right controls",
            "Gesture" to "Single tap for center", "Decoder" to "Try hardware decoding",
            "Subtitle setting" to "Autoload subtitles", "Audio" to "Audio channels", "Advanced" to "Page source JavaScript engine",
        )
        rows.forEach { (screen, row) ->
            tap(activity, screen)
            assertTrue("$screen: ${texts(activity)}", shows(activity, row))
            back()
            assertTrue(shows(activity, "About", exact = false))
        }
        // A gesture setting is stored where the player's gesture handler reads it.
        tap(activity, "Gesture")
        tap(activity, "Single tap for center")
        assertEquals(true, get<GesturePreferences>().useSingleTapForCenter.get())
        back()
        // AMOLED turns the dark theme's background black at once.
        get<AppearancePreferences>().darkMode.set(DarkMode.Dark)
        tap(activity, "Appearance")
        tap(activity, "AMOLED mode")
        assertTrue(get<AppearancePreferences>().amoledMode.get())
        idle()
        val view = activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(activity.window, shot, {}, Handler(Looper.getMainLooper()))
        idle()
        // Below the rows, the page shows the theme's surface.
        assertEquals(android.graphics.Color.BLACK, shot.getPixel(view.width - 3, view.height / 2))
    }

    @Test
    fun aListRowAndATextRowOpenTheirDialogsAndSave() {
        val activity = openSettings()
        tap(activity, "Player")
        tap(activity, "Speed")
        tap(activity, "1.25x")
        assertEquals(1.25f, get<PlayerPreferences>().defaultSpeed.get())
        back()
        tap(activity, "Advanced")
        tap(activity, "Update address")
        assertTrue(texts(activity).toString(), shows(activity, "Cancel"))
        val field = roots(activity).flatMap { nodes(it) }.first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("http://127.0.0.1:9/release"))
        tap(activity, "OK")
        assertEquals("http://127.0.0.1:9/release", get<AdvancedPreferences>().updateUrl.get())
    }

    @Test
    fun layoutEditorChangesTheRegionsButtons() {
        val activity = openSettings()
        tap(activity, "Player controls")
        tap(activity, "Top right controls")
        tap(activity, "Snapshot")
        tap(activity, "Speed")
        val topRight = get<PlayerPreferences>().topRightButtons
        assertEquals(listOf(PlayerButton.DECODER, PlayerButton.MORE_OPTIONS, PlayerButton.SNAPSHOT), topRight.get())
        back()
        assertTrue(shows(activity, "Decoder, More, Snapshot"))
        tap(activity, "Reset to default")
        assertEquals(listOf(PlayerButton.PLAYBACK_SPEED, PlayerButton.DECODER, PlayerButton.MORE_OPTIONS), topRight.get())
    }

    @Test
    fun aboutShowsTheVersionAndTheLicencePage() {
        val activity = openSettings()
        tap(activity, "About", exact = false)
        assertTrue(texts(activity).toString(), shows(activity, "Version 1.0 (1)"))
        tap(activity, "Open source libraries")
        val web = views(activity.window.decorView).filterIsInstance<WebView>().single()
        assertEquals("file:///android_asset/oss_license_light.html", shadowOf(web).lastLoadedUrl)
        assertTrue(activity.assets.open("oss_license_dark.html").reader().readText().contains("Apache License 2.0"))
    }

    @Test
    fun updateCheckAtStartOffersANewerVersionOnly() {
        var tag = "v1.2"
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/release") { exchange ->
                val body = """{"tag_name":"$tag","body":"notes","assets":[{"name":"iPlay.apk","size":10,
                    "browser_download_url":"http://127.0.0.1:${address.port}/iPlay.apk"}]}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            get<AdvancedPreferences>().updateUrl.set("http://127.0.0.1:${server.address.port}/release")
            get<AdvancedPreferences>().turnOnAutoUpgrade.set(true)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = main.get()
            val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
            repeat(50) { if (downloads.requestCount == 0) { idle(); Thread.sleep(100) } }
            assertEquals(1, downloads.requestCount)
            assertEquals("http://127.0.0.1:${server.address.port}/iPlay.apk", shadowOf(downloads.getRequest(0)).uri.toString())

            for (older in listOf("v1.0", "0.9.9")) {
                tag = older
                var offer: Map<String, String>? = mapOf()
                PackageUtil.checkUpdate { offer = it }
                assertNull(older, offer)
            }
            assertTrue(PackageUtil.compareVersions("1.10", "1.9") > 0 && PackageUtil.compareVersions("1.0", "1.0.0") == 0)
            main.pause().stop().destroy()
        } finally {
            server.stop(0)
        }
    }

    // A state written outside composition (a tap) reaches the recomposer once the snapshot's changes are sent, which
    // Compose's own sender does only on the first test's main looper.
    private fun idle() {
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    // The screens load and animate on the main looper: let it run until the text shows (or 5 s pass).
    private fun shows(activity: Activity, text: String, exact: Boolean = true): Boolean {
        repeat(50) {
            idle()
            if (texts(activity).any { if (exact) it == text else it.startsWith(text) }) return true
            Thread.sleep(50)
        }
        return false
    }

    // Taps the node with this text, description or click label.
    private fun tap(activity: Activity, label: String, exact: Boolean = true) {
        shows(activity, label, exact)
        val all = roots(activity).flatMap { nodes(it) }
        val node = all.firstOrNull { SemanticsActions.OnClick in it.config && it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == label } }
            ?: all.firstOrNull { node ->
            val names = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
                listOfNotNull(node.config.getOrNull(SemanticsActions.OnClick)?.label)
            SemanticsActions.OnClick in node.config && names.any { if (exact) it == label || it.startsWith("$label.") else it.startsWith(label) }
        } ?: error("No $label in ${texts(activity)}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun texts(activity: Activity) = roots(activity).flatMap { nodes(it, merged = false) }
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } + it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

    // The activity's window, then the others (a row's dialog opens a window of its own).
    private fun roots(activity: Activity): List<View> =
        listOf(activity.window.decorView) + LoopbackRenderer.windows().filter { it != activity.window.decorView }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun nodes(view: View, merged: Boolean = true): List<SemanticsNode> = views(view).filterIsInstance<ViewRootForTest>()
        .flatMap { it.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) } }
}
