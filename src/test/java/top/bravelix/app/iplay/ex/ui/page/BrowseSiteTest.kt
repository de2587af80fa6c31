/*
 * Runs each page's view model against a MediaServer started for every test, through a SiteStore
 * that the test registers in Bean. setUp points the rating URL at the server, swaps in an
 * in-memory key-value storage and a fresh store, logs in with EmbyApiRepository, and makes that
 * site current. View models are built with only the Application, so the store they use is the one
 * registered here. Results arrive asynchronously, so the tests advance the main looper and poll
 * with waitUntil until the UI state matches. One test also renders EpisodeCard in a
 * ComponentActivity and reads its semantics.
 */
package top.bravelix.app.iplay.ex.ui.page

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.mediaserver.MediaServer
import top.bravelix.app.iplay.api.emby.EmbyApiRepository
import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.api.emby.EmbyRetrofitConfig
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.bean.factory.IKVStorageFactory
import top.bravelix.app.iplay.common.type.MediaPlayState
import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.common.type.SortType
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.ui.page.album.AlbumUiState
import top.bravelix.app.iplay.ex.ui.page.album.AlbumViewModel
import top.bravelix.app.iplay.ex.ui.page.episode.EpisodeViewModel
import top.bravelix.app.iplay.ex.ui.page.episode.components.EpisodeCard
import top.bravelix.app.iplay.ex.ui.page.home.HomeViewModel
import top.bravelix.app.iplay.ex.ui.page.media.MediaViewModel
import top.bravelix.app.iplay.ex.ui.page.search.SearchNavigationEvent
import top.bravelix.app.iplay.ex.ui.page.search.SearchViewModel
import top.bravelix.app.iplay.ex.ui.page.star.StarViewModel
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.store.SiteStore

// Browsing a site on the stand-in media server: each page's view model over the real store, as the screens join them.
@RunWith(RobolectricTestRunner::class)
class BrowseSiteTest {
    /**
     * JUnit makes a new test object for each test, so each test has its own server.
     */
    private val server = MediaServer()
    private lateinit var app: Application
    private lateinit var store: SiteStore
    private lateinit var site: SiteModel

    @Before
    fun setUp() {
        server.start()
        app = RuntimeEnvironment.getApplication()
        // Ratings come from the stand-in too (the setting defaults to the real service).
        KoinJavaComponent.get<AdvancedPreferences>(AdvancedPreferences::class.java).ratingUrl.set(server.baseUrl)
        // The App registered the rest; a store of this test's own, kept in memory.
        Bean.XSET(IKVStorage::class.java, IKVStorageFactory.create(null))
        store = SiteStore.create()
        Bean.XSET(IAppStore::class.java, store)
        // The SiteModel that login returns gets ServerType.Emby set before it is added and made
        // current.
        site = runBlocking {
            EmbyApiRepository(EmbyRetrofitConfig.createEmbyApiService(server.baseUrl))
                .login(server.baseUrl, server.user, server.password)
        }.also { it.serverType = ServerType.Emby }
        store.addNewSite(site)
        store.switchSite(site)
    }

    @After
    fun stop() = server.stop()

    /**
     * Each of up to 200 rounds advances the main looper's clock by 50 ms, so delayed posts run,
     * and then sleeps 20 ms of real time for background work. If the condition never holds, an
     * AssertionError names what was awaited.
     */
    private fun waitUntil(what: String, done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun homeShowsContinueWatchingAndLibraryRowsAndKeepsThemForTheNextStart() {
        // Ticks are 100 ns units, so 300_000_000 is 30 s into the item.
        val progress = EmbyModel.EmbyPlaybackData.builder().itemId("m-orbit").positionTicks(300_000_000L).build()
        // The progress report reaches the server asynchronously, so the test polls the server's
        // Resume list until the item is in it.
        store.trackPlay(MediaPlayState.PLAYING, progress)
        val resume = "${server.baseUrl}/emby/Users/${site.user.id}/Items/Resume?X-Emby-Token=${site.user.accessToken}"
        waitUntil("the progress report") { "m-orbit" in URL(resume).readText() }

        val home = HomeViewModel(app)
        home.loadHomeContent()
        // Four rows are expected: continue watching first, then one row per library.
        waitUntil("the home rows") { home.homeUiState.value.albumCollections.size == 4 }
        val rows = home.homeUiState.value.albumCollections
        assertEquals(listOf("m-orbit"), rows[0].medias.map { it.id })
        // The library rows follow the server's library order.
        assertEquals(listOf("Movies", "Shows", "Music"), rows.drop(1).map { it.album.title })
        // Each library's latest titles, newest first; the carousel takes them but no music.
        assertEquals("Rust and Rain", rows[1].medias.first().name)
        val featured = home.homeUiState.value.recommendationMedias.map { it.name }
        assertTrue(featured.toString(), "Harbor Lights" in featured && "The Night Lab" in featured && "Low Tide" !in featured)

        // The next start reads the saved store: the rows show with the server gone.
        store.save()
        server.stop()
        Bean.XSET(IAppStore::class.java, SiteStore.create())
        val next = HomeViewModel(app)
        next.loadHomeContent()
        waitUntil("the cached rows") { next.homeUiState.value.albumCollections.size == 4 }
        // Only item ids are compared, row by row and in order.
        assertEquals(rows.map { r -> r.medias.map { it.id } }, next.homeUiState.value.albumCollections.map { r -> r.medias.map { it.id } })
    }

    @Test
    fun libraryPagesToItsEndSortsLocallyAndListsAnActorsTitles() {
        val library = AlbumViewModel(app)
        // MediaType.None loads the id as a library.
        library.initialize("lib-movies", "Movies", MediaType.None)
        // as? keeps the wait polling while the state is not yet Success.
        waitUntil("the first page") { (library.uiState.value as? AlbumUiState.Success)?.medias?.size == 4 }
        // Scrolling to the end asks for the next page; an empty one ends paging.
        library.loadNextPageIfNeeded(3)
        waitUntil("the end of paging") { (library.uiState.value as AlbumUiState.Success).hasMore.not() }
        // The sort is read right after the call with no waiting, so it is applied to the state at
        // once.
        library.sortMedias(SortType.NameReverse)
        val sorted = library.uiState.value as AlbumUiState.Success
        // NameReverse orders names from Z to A.
        assertEquals(listOf("The Quiet Field", "Rust and Rain", "Orbit Nine", "Harbor Lights"), sorted.medias.map { it.name })
        assertEquals(SortType.NameReverse, sorted.sortType)

        val actor = AlbumViewModel(app)
        // MediaType.Actor loads the titles of a person instead of a library.
        actor.initialize("p-ada", "Ada Moreno", MediaType.Actor)
        waitUntil("the actor's titles") { actor.uiState.value is AlbumUiState.Success }
        // The actor's titles are compared as a set, because their order is not asserted.
        assertEquals(setOf("Harbor Lights", "Orbit Nine"), (actor.uiState.value as AlbumUiState.Success).medias.map { it.name }.toSet())
    }

    @Test
    fun aSortChosenBeforeTheNextPageStaysChosen() {
        val library = AlbumViewModel(app)
        library.initialize("lib-movies", "Movies", MediaType.None)
        waitUntil("the first page") { (library.uiState.value as? AlbumUiState.Success)?.medias?.size == 4 }
        library.sortMedias(SortType.NameReverse)
        library.loadNextPageIfNeeded(3)
        waitUntil("the end of paging") { (library.uiState.value as AlbumUiState.Success).hasMore.not() }
        val state = library.uiState.value as AlbumUiState.Success
        assertEquals(SortType.NameReverse, state.sortType)
        assertEquals(listOf("The Quiet Field", "Rust and Rain", "Orbit Nine", "Harbor Lights"), state.medias.map { it.name })
    }

    @Test
    fun seasonListsItsEpisodesAndShowsThemFromTheStoreCacheAtOnce() {
        val first = EpisodeViewModel(app)
        first.initialize("s-lab", "s-lab-1", "Season 1")
        waitUntil("the episodes") { first.uiState.value.episodes.isNotEmpty() }
        assertEquals(listOf("Graveyard Shift", "Sample Twelve", "Daylight"), first.uiState.value.episodes.map { it.name })
        // isLoading is cleared once the episodes are in.
        assertFalse(first.uiState.value.isLoading)

        // With the fetch held back, a second visit shows the cached episodes at once, not a loading state.
        val hold = CountDownLatch(1)
        val pool = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        pool.submit { hold.await() }
        Bean.XSET(ThreadPoolExecutor::class.java, pool)
        try {
            val again = EpisodeViewModel(app)
            again.initialize("s-lab", "s-lab-1", "Season 1")
            // A single idle, with no polling, means the episodes must already be in the state,
            // taken from the store's cache.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(3, again.uiState.value.episodes.size)
            assertFalse(again.uiState.value.isLoading)
        } finally {
            // The latch is released before shutdown so that the queued tasks can run and the pool
            // can end.
            hold.countDown()
            pool.shutdown()
        }
    }

    @Test
    fun onlyAnEpisodePlayedToItsEndShowsTheWatchedBadge() {
        // A third of the first 3 s episode, and the whole of the second.
        for ((id, ticks) in listOf("e-lab-101" to 10_000_000L, "e-lab-102" to 30_000_000L)) {
            // At 10_000_000 ticks per second, the first episode is at 1 s and the second at 3 s.
            store.trackPlay(MediaPlayState.PLAYING, EmbyModel.EmbyPlaybackData.builder().itemId(id).positionTicks(ticks).build())
        }
        val resume = "${server.baseUrl}/emby/Users/${site.user.id}/Items/Resume?X-Emby-Token=${site.user.accessToken}"
        waitUntil("the progress reports") { URL(resume).readText().let { "e-lab-101" in it && "e-lab-102" in it } }
        val season = EpisodeViewModel(app)
        season.initialize("s-lab", "s-lab-1", "Season 1")
        // The sum of 40_000_000 shows that both reported positions reached the season's episodes.
        waitUntil("the positions") { season.uiState.value.episodes.sumOf { it.userData?.playbackPositionTicks ?: 0L } == 40_000_000L }
        // The destructuring takes the first two episodes, in list order.
        val (started, finished) = season.uiState.value.episodes
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = host.get()
        for ((episode, badge) in listOf(started to false, finished to true)) {
            // setContent replaces the composition on each pass, so each card is read on its own.
            activity.setContent { EpisodeCard(episode, onClick = {}) }
            shadowOf(Looper.getMainLooper()).idle()
            val descriptions = nodes(activity.window.decorView).flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            // The episode name is the failure message; the badge is found through its content
            // description.
            assertEquals(episode.name, badge, "Selected" in descriptions)
        }
        // The activity is torn down and the looper idled, so the composition is disposed before
        // the next test.
        host.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects every unmerged semantics node under a view. At a Compose root it first forces
     * measure and layout so the tree is current, at a ViewGroup it recurses into each child, and
     * any other view adds none.
     */
    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun searchSuggestsThenSearchesTheLastKeywordTypedAndOpensAResult() {
        val search = SearchViewModel(app)
        // Suggestions load on their own when the view model is built, with no keyword given.
        waitUntil("the suggestions") { search.searchUiState.value.suggestions.isNotEmpty() }
        search.updateKeyword("rain")
        // Two keywords are typed in a row; only the last one's results are expected.
        search.updateKeyword("orbit")
        waitUntil("the results") { search.searchUiState.value.searchResults.isNotEmpty() && !search.searchUiState.value.isLoading }
        assertEquals(listOf("Orbit Nine"), search.searchUiState.value.searchResults.map { it.name })

        val hit = search.searchUiState.value.searchResults.single()
        search.navigateToMedia(hit.id, hit.name, hit.type)
        // navigationEvents holds the latest event as a value, so it can be read right after the
        // call.
        assertEquals(SearchNavigationEvent.NavigateToMedia("m-orbit", "Orbit Nine", "Movie"), search.navigationEvents.value)
    }

    @Test
    fun anItemFavouritedOnItsPageShowsOnTheFavouritesTab() {
        val star = StarViewModel(app)
        // Both flags are awaited, so the first load has finished with the site seen.
        waitUntil("the first load") { !star.starUiState.value.isLoading && star.starUiState.value.hasValidSite }
        assertTrue(star.starUiState.value.starCollections.isEmpty())

        val media = MediaViewModel(app)
        media.initialize("s-lab", "The Night Lab")
        waitUntil("the detail") { media.mediaUiState.value.media != null }
        // The favourite goes to the server; the wait is for the detail state to show it set.
        media.toggleFavorite()
        waitUntil("the favourite") { media.mediaUiState.value.media?.userData?.isFavorite == true }

        // What the tab does when it is shown again.
        star.refresh()
        waitUntil("the favourites") { star.starUiState.value.starCollections.isNotEmpty() }
        val section = star.starUiState.value.starCollections.single()
        // The favourited series is grouped in a section of type Series.
        assertEquals(MediaType.Series, section.type)
        assertEquals(listOf("The Night Lab"), section.medias.map { it.name })
    }

    @Test
    fun homeCarouselItemsGetTheirRatingsFromTheRatingServiceSetting() {
        val home = HomeViewModel(app)
        home.loadHomeContent()
        waitUntil("the ratings") {
            home.homeUiState.value.recommendationMedias.any { it.id == "m-harbor" && it.ratings != null }
        }
        val harbor = home.homeUiState.value.recommendationMedias.first { it.id == "m-harbor" }
        // Ratings are keyed by source; each value is compared within 0.001.
        assertEquals(7.4f, harbor.ratings["imdb"]!!, 0.001f)
        assertEquals(88f, harbor.ratings["rotten_tomatoes"]!!, 0.001f)
    }
}
