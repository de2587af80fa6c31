/*
 * Drives one SiteLoginViewModel from a descriptor import to an add without login, polling the main
 * looper until its state settles, and then makes the store switch to the site it produced. The
 * tour hosts each Screen alone in a plain ComponentActivity with a one-entry back stack, runs the
 * looper for about four simulated seconds and saves a screenshot. The detail page's activity is
 * then reused as the context for playback, and the intent it starts is rebuilt into the player
 * activity.
 */
package top.bravelix.app.iplay

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.ViewModelProvider
import androidx.navigation3.runtime.NavBackStack
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.bravelix.app.iplay.api.pagesource.StandInPageSite
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.page.album.AlbumScreen
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginUiState
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginViewModel
import top.bravelix.app.iplay.ex.ui.page.media.MediaScreen
import top.bravelix.app.iplay.ex.ui.page.media.MediaViewModel
import top.bravelix.app.iplay.ex.ui.page.search.SearchScreen
import top.bravelix.app.iplay.ex.ui.page.search.SearchViewModel
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * The start's page-source tour (-Dstart.pagesource=true): the stand-in site of stubs/pagesource is served on
 * 127.0.0.1, its descriptor imported, the site added and switched to before the main screen starts; then a
 * collection, a search and an item's detail are shown, and the item is played.
 */
object StartPageSource {
    /**
     * Read on each access, so a property set after this object loads still counts; any value other
     * than exactly "true" leaves the tour off.
     */
    val enabled get() = System.getProperty("start.pagesource") == "true"

    fun addSite(app: Application) {
        val site = StandInPageSite().begin()
        val descriptor = site.descriptorIn(File("target/start/pagesource"))
        val model = SiteLoginViewModel(app)
        model.importPageSource(Uri.fromFile(descriptor))
        // The import counts as done once the form holds a server URL or the model shows an error;
        // after 15 s the add runs anyway and the check below reports the state.
        settle { model.formState.value.serverUrl.isNotEmpty() || model.uiState.value is SiteLoginUiState.Error }
        model.addPageSourceWithoutLogin()
        settle { model.uiState.value.let { it is SiteLoginUiState.Success || it is SiteLoginUiState.Error } }
        val state = model.uiState.value
        // check throws IllegalStateException with the model's last state when the add did not
        // succeed, including on timeout.
        check(state is SiteLoginUiState.Success) { "PageSource site not added: $state" }
        Bean.XGET(IAppStore::class.java).switchSite(state.site)
        println("PageSource site ${state.site.remark} imported from $descriptor (pages at ${site.baseUrl}) and switched to")
    }

    fun tour(app: Application, screenshot: (Activity, File) -> Unit) {
        show("PageSourceCollection", AlbumScreen("movies", "Movies", "None"), screenshot)
        show("PageSourceSearch", SearchScreen, screenshot) { activity ->
            ViewModelProvider(activity, SearchViewModel.factory(app))[SearchViewModel::class.java].submitSearch("night")
        }
        // The activity is kept because playback needs a context and its shadow records which
        // activity playback starts.
        val detail = show("PageSourceDetail", MediaScreen("m1", "Harbour Lights"), screenshot)
        // The detail page's play: the script's playback answer goes to the player.
        MediaViewModel.play(mapOf("id" to "m1"), detail)
        // peekNextStartedActivity only looks at the queue; nextStartedActivity on the next line
        // takes the intent off it, and error is raised if none arrived within 15 s.
        settle { shadowOf(detail).peekNextStartedActivity() != null }
        val intent = shadowOf(detail).nextStartedActivity ?: error("Nothing played m1")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val player = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        screenshot(player, File("target/start/PageSourcePlayer.png"))
        println("Played m1: ${intent.data ?: intent.extras}")
    }

    private fun show(name: String, screen: Screen, screenshot: (Activity, File) -> Unit, before: (ComponentActivity) -> Unit = {}): Activity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        before(activity)
        activity.setContent {
            CompositionLocalProvider(LocalBackStack provides NavBackStack(screen)) { screen.Content() }
        }
        // Each round moves the main looper's clock on by one second and then sleeps 250 ms so that
        // background loads can post back: about 4 s of looper time and 1 s of wall time.
        repeat(4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(250)
        }
        val file = File("target/start/$name.png")
        screenshot(activity, file)
        println("Shown $name; screenshot: ${file.absolutePath}")
        return activity
    }

    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // idle() runs only the messages already due and does not move the looper's clock.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
