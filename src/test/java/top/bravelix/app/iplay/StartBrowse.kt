package top.bravelix.app.iplay

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.mediaserver.MediaServer
import top.bravelix.app.iplay.api.emby.EmbyApiRepository
import top.bravelix.app.iplay.api.emby.EmbyRetrofitConfig
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.ui.page.account.addSiteThroughTheSheet
import top.bravelix.app.iplay.ex.ui.page.musicplayer.AudioPlaybackService
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * The start with -Dstart.browse=true: an Emby site on the stand-in media server is added before the main screen opens
 * (ratings read from it too), then the main screen is walked the way a person would, through the real screens: a
 * Jellyfin and an own-server site added through the Account page's login sheet, home
 * with its rows and ratings, a library scrolled, an item favourited, a season's episodes, a search, the Favourites
 * tab, the music album played with its lyrics and the now-playing bar. Each page is handed to [shot] by name.
 */
class StartBrowse {
    private val server = MediaServer().start()

    init {
        KoinJavaComponent.get<AdvancedPreferences>(AdvancedPreferences::class.java).ratingUrl.set(server.baseUrl)
        val site = runBlocking {
            EmbyApiRepository(EmbyRetrofitConfig.createEmbyApiService(server.baseUrl))
                .login(server.baseUrl, server.user, server.password)
        }.also { it.serverType = ServerType.Emby }
        val store = Bean.XGET(IAppStore::class.java)
        store.addNewSite(site)
        store.switchSite(site)
        println("Site on the stand-in media server: ${server.baseUrl} (${server.user})")
    }

    fun walk(activity: Activity, shot: (String) -> Unit) {
        val root = activity.window.decorView
        val back = { (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        // Two more sites, of two kinds, added one after the other through the Account page's login sheet.
        click(root, "Account")
        addSiteThroughTheSheet(server, "Jellyfin", "Jellyfin home")
        addSiteThroughTheSheet(server, "iPlay", "Own server")
        step(root, "Account", "Own server", shot)
        click(root, "Home")
        step(root, "Home", "IMDB", shot)
        click(root, "View all items in Movies")
        step(root, "Library", "The Quiet Field", shot)
        scroll(root)
        click(root, "Harbor Lights")
        click(root, "Add to favorites", wait = "A lighthouse keeper")
        step(root, "Media", "Remove from favorites", shot)
        back(); back()
        click(root, "The Night Lab")
        // The season's card (the tab of the same name comes first).
        click(root, "Season 1", last = true)
        step(root, "Season", "Graveyard Shift", shot)
        back(); back()
        click(root, "Search")
        type(root, "orbit")
        // The suggestions hidden, the results show alone.
        click(root, "Toggle suggestions")
        step(root, "Search", "Orbit Nine", shot)
        back()
        click(root, "Favorites")
        step(root, "Favorites", "Harbor Lights", shot)
        // Music: the album from Home's Music row, its first track's lyrics, played; the now-playing bar follows it.
        val app = activity.application
        val audio = Robolectric.buildService(AudioPlaybackService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioPlaybackService::class.java), audio.onBind(Intent()))
        click(root, "Home")
        click(root, "Low Tide")
        step(root, "Music", "Salt on the window", shot)
        click(root, "Play")
        back()
        step(root, "NowPlaying", "Salt Morning", shot)
        // The music stops (the bar goes) before the start's later tours. The server stays: the drives' restore brings
        // its site back, and the home page would go on loading (and animating) a site whose server is gone.
        audio.stop()
    }

    private fun step(root: View, name: String, text: String, shot: (String) -> Unit) {
        check(shows(root, text)) { "$name: no \"$text\" in ${texts(root)}" }
        shot(name)
    }

    // The pages load on background threads: let the main looper run until the text shows (or 10 s pass).
    private fun shows(root: View, text: String): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (texts(root).any { text in it }) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun click(root: View, label: String, wait: String = label, last: Boolean = false) {
        check(shows(root, wait)) { "no \"$wait\" in ${texts(root)}" }
        val found = nodes(root).filter { SemanticsActions.OnClick in it.config && labels(it).any { t -> label in t } }
        val node = if (last) found.last() else found.first()
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun type(root: View, text: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val field = nodes(root).first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    }

    private fun scroll(root: View) {
        nodes(root).firstOrNull { SemanticsActions.ScrollBy in it.config }?.let { it.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 400f) }
    }

    private fun labels(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun texts(root: View) = nodes(root, merged = false).flatMap(::labels)

    private fun nodes(view: View, merged: Boolean = true): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }
}
