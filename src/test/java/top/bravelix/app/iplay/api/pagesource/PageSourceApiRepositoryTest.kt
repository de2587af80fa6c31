/*
 * Drives the page-source feature end to end against a StandInPageSite served on 127.0.0.1. A
 * descriptor and its script are imported through SiteLoginViewModel, and the resulting site is
 * switched to in the app-wide IAppStore. The tests then check browsing, search, favorites,
 * playback URLs, the player, script integrity checks, a script's web-login dialog and the
 * JavaScript engine setting. Each test starts the site and a temporary folder; afterwards
 * page-source sites are removed, the earlier current site is restored and Koin is stopped. await
 * turns callback-style store calls into blocking results, and settle pumps view-model work on the
 * main looper.
 */
package top.bravelix.app.iplay.api.pagesource

import android.app.AlertDialog
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginUiState
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginViewModel
import top.bravelix.app.iplay.ex.ui.page.media.MediaViewModel
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.ui.player.awaitOpen
import top.bravelix.app.iplay.ex.ui.player.awaitTrue
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.view.player.SourceSupport

@RunWith(RobolectricTestRunner::class)
class PageSourceApiRepositoryTest {
    /**
     * Started in start and stopped in stop; descriptorIn writes its descriptor and script copies
     * into folders under folder.
     */
    private val site = StandInPageSite()
    private val folder = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use looks up the IAppStore registered in Bean at that moment.
     */
    private val store get() = Bean.XGET(IAppStore::class.java)
    /**
     * Holds the store's current site from when the test began, so that stop can put it back.
     */
    private var before: SiteModel? = null

    @Before
    fun start() {
        before = store.site
        site.begin()
        folder.create()
    }

    @After
    fun stop() {
        site.stop()
        folder.delete()
        // The store is kept across test classes: leave it as found.
        store.sites.orEmpty().filter { it.serverType == ServerType.PageSource }.forEach { store.removeSite(it) }
        store.site = before
        store.save()
        stopKoin()
    }

    /** Runs the view model's work (answered on the main looper) until it settles. */
    private fun settle(model: SiteLoginViewModel, done: () -> Boolean) {
        // Waits at most 15 seconds. If the deadline passes before done is true, settle returns
        // quietly and the caller's next assertion reports the state.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Runs the tasks posted to the main looper, then sleeps 20 ms so background work can
            // post more before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Turns a call that answers through a Consumer into a return value. The callback completes a
     * future, and get blocks for up to 15 seconds, throwing a TimeoutException if no answer comes.
     */
    private fun <T> await(call: (Consumer<T>) -> Unit): T {
        val answer = CompletableFuture<T>()
        call(Consumer { answer.complete(it) })
        return answer.get(15, TimeUnit.SECONDS)
    }

    /** Imports the descriptor, then adds the site, or logs in to it as the given user. */
    private fun importAndAdd(descriptor: File, user: String? = null): SiteModel {
        val model = SiteLoginViewModel(app)
        model.importPageSource(Uri.fromFile(descriptor))
        // Import counts as settled once the form carries a server URL or the view model reports an
        // error.
        settle(model) { model.formState.value.serverUrl.isNotEmpty() || model.uiState.value is SiteLoginUiState.Error }
        // Without a user the site is added as it is. With a user, the form gets that user and a
        // fixed password and then goes through validation and login.
        if (user == null) model.addPageSourceWithoutLogin() else {
            model.updateUsername(user)
            model.updatePassword("secret")
            model.validateAndLogin()
        }
        settle(model) { model.uiState.value is SiteLoginUiState.Success || model.uiState.value is SiteLoginUiState.Error }
        val state = model.uiState.value
        // The state's text serves as the failure message, so an Error state shows its cause.
        assertTrue(state.toString(), state is SiteLoginUiState.Success)
        return (state as SiteLoginUiState.Success).site
    }

    @Test
    fun importKeepsTheCheckedSourceAndRefusesATamperedScript() {
        // The first descriptor, under folder/good, is left as written. The second, under
        // folder/tampered, gets a line appended to its script before import.
        val descriptor = site.descriptorIn(File(folder.root, "good"))
        val model = SiteLoginViewModel(app)
        model.importPageSource(Uri.fromFile(descriptor))
        settle(model) { model.formState.value.serverUrl.isNotEmpty() }
        assertEquals(Uri.fromFile(descriptor).toString(), model.formState.value.serverUrl)
        assertEquals("Stand-in Pages", model.formState.value.remark)
        // The import keeps the checked script as script.js beside the kept descriptor for the id
        // standin-pages. Its text must equal the imported site.js.
        val kept = PageSourceApiRepository.keptDescriptor(app, "standin-pages")
        assertEquals(File(descriptor.parentFile, "site.js").readText(), File(kept.parentFile, "script.js").readText())

        val tampered = site.descriptorIn(File(folder.root, "tampered"))
        // The line is appended after the descriptor is written, so the script no longer matches
        // the descriptor's integrity value and the import must refuse it.
        File(tampered.parentFile, "site.js").appendText("\niPlayNative.log('changed');\n")
        val refused = SiteLoginViewModel(app)
        refused.importPageSource(Uri.fromFile(tampered))
        settle(refused) { refused.uiState.value is SiteLoginUiState.Error }
        val error = refused.uiState.value as SiteLoginUiState.Error
        assertTrue(error.toString(), error.toString().contains("does not match its integrity"))
        // A refused import leaves the form's server URL empty.
        assertEquals("", refused.formState.value.serverUrl)
    }

    @Test
    fun anAddedSiteIsBrowsedThroughItsScript() {
        // Added without a user; the site's id is standin-pages, the same id that keptDescriptor is
        // given.
        val added = importAndAdd(site.descriptorIn(folder.root))
        assertEquals("standin-pages", added.id)
        store.switchSite(added)

        // From here the store answers from the page-source site it was switched to, and each
        // callback result is awaited.
        assertEquals(listOf("Movies", "Shows"), await { store.getAlbums(it) }!!.map { it.title })
        assertEquals(listOf("m1", "m2"), await { store.getAlbumMedias("movies", it) }!!.map { it.id })
        assertEquals(listOf("Night Train"), await { store.search("night", it) }.map { it.title })
        val series = await { store.getDetail("s1", it) }!!
        assertEquals("Salt Roads" to true, series.title to series.isSeries)
        val season = await { store.getSeasons("s1", it) }!!.single()
        assertEquals(listOf("The Well", "The Oasis"), await { store.getEpisodes("s1", season.id, it) }!!.map { it.title })

        // Marking m2 as a favorite returns the updated item, and the favorites query for movies
        // then lists exactly m2.
        assertEquals(true, await { store.markFavorite("m2", true, it) }!!.isFavorite)
        assertEquals(listOf("m2"), await { store.getAllFavoriteMedias(MediaType.Movie, it) }!!.map { it.id })
    }

    @Test
    fun aLoggedInSitesPlaybackCarriesTheScriptsHeadersSubtitlesAndComments() = runBlocking {
        // Logging in as alice means the playback URL is expected to carry an X-User header with
        // that name.
        store.switchSite(importAndAdd(site.descriptorIn(folder.root), user = "alice"))
        val playback = store.getPlayback("m1")!!
        val url = Uri.parse(playback.mediaSources!!.single().directStreamUrl)
        assertEquals("iplay" to "media", url.scheme to url.host)
        assertEquals("${site.baseUrl}media/m1.mp4", url.getQueryParameter("iplay.video.url"))
        assertEquals(site.baseUrl, url.getQueryParameter("iplay.http.Referer"))
        assertEquals("alice", url.getQueryParameter("iplay.http.X-User"))
        assertEquals("${site.baseUrl}media/m1.en.srt", url.getQueryParameter("iplay.subtitle.url"))
        assertEquals("${site.baseUrl}media/m1-comments.xml", url.getQueryParameter("iplay.comment.url"))
    }

    @Test
    fun anItemsPlayOpensThePlayerOnItsHttpUrlWithItsReferer() {
        store.switchSite(importAndAdd(site.descriptorIn(folder.root)))
        assertEquals("Harbour Lights", await { store.getDetail("m1", it) }!!.title)
        // play starts the player asynchronously. awaitTrue waits until an activity start has been
        // recorded, and the player is then built from that same Intent.
        MediaViewModel.play(mapOf("id" to "m1"), app)
        awaitTrue { shadowOf(app).peekNextStartedActivity() != null }
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        awaitOpen(player)
        // SourceSupport reads the HTTP video URL and headers back out of the player's source. This
        // site was added without a user, so only the Referer header is expected.
        assertEquals("${site.baseUrl}media/m1.mp4", SourceSupport.videoHttpUrl(player.source))
        assertEquals(mapOf("Referer" to site.baseUrl), SourceSupport.httpHeaders(player.source))
        assertEquals("Harbour Lights", player.viewModel.mediaTitle.value)
        // A positive duration and a known position show that the media actually opened.
        assertTrue(player.viewModel.duration.value!! > 0 && player.viewModel.position.value != null)
        player.finish()
    }

    @Test
    fun aKeptScriptChangedOnDiskIsRefusedAtTheNextCall() {
        store.switchSite(importAndAdd(site.descriptorIn(folder.root)))
        assertEquals("Harbour Lights", await { store.getDetail("m1", it) }!!.title)
        // The kept script.js is changed on disk after a call has already succeeded.
        File(PageSourceApiRepository.keptDescriptor(app, "standin-pages").parentFile, "script.js").appendText("\n// changed\n")
        // SourceFileObserver tells the source it changed; the next load checks the script again.
        val deadline = System.currentTimeMillis() + 10_000
        var failure: Throwable? = null
        // Retries playback every 100 ms for up to 10 seconds, because the change is noticed
        // asynchronously. The first exception ends the loop and must be a SecurityException.
        while (failure == null && System.currentTimeMillis() < deadline) {
            failure = runCatching { runBlocking { store.getPlayback("m1") } }.exceptionOrNull()
            Thread.sleep(100)
        }
        assertTrue(failure.toString(), failure is SecurityException)
    }

    @Test
    fun aScriptsWebLoginOpensOverTheMainScreen() {
        // A started MainActivity gives the dialog a screen to show over.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val session = PageSourceRuntime.Session(app, "standin-pages", "test")
        // openWebView is called off the test thread because it waits for its answer. Meanwhile
        // this thread pumps the main looper until a dialog appears or 10 seconds pass.
        val answer = CompletableFuture.supplyAsync { session.openWebView("${site.baseUrl}home.json", "Sign in", false) }
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Walks the dialog's view tree one level at a time, where each level is the children of
        // the ViewGroups in the level before. The walk ends at the first empty level, and exactly
        // one WebView must be found.
        val view = generateSequence(listOf<View>(dialog.window!!.decorView)) { level ->
            level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } }.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<WebView>().single()
        assertEquals("${site.baseUrl}home.json", shadowOf(view).lastLoadedUrl)
        assertTrue(view.settings.javaScriptEnabled)
        // The session's answer is JSON text that includes the loaded url.
        assertTrue(answer.get(5, TimeUnit.SECONDS).contains("\"url\":\"${site.baseUrl}home.json\""))
        activity.finish()
    }

    @Test
    fun theAdvancedSettingPicksTheEngine() {
        // openRuntime reads the engine preference on each call. V8 must give the V8 runtime and
        // AUTO is expected to give the QuickJS one; use closes each runtime.
        val engine = AdvancedPreferences(PreferenceStore(app)).pageSourceJsEngine
        engine.set(PageSourceJavaScriptEngine.V8)
        PageSourceRuntime.openRuntime(app).use { assertEquals("X.Script V8", it.name) }
        engine.set(PageSourceJavaScriptEngine.AUTO)
        PageSourceRuntime.openRuntime(app).use { assertEquals("X.Script QuickJS", it.name) }
    }
}
