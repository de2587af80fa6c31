/*
 * Logs in to a MediaServer through a JellyfinApiRepository built on the Retrofit service for the
 * server's URL. It then walks the libraries, the single series in the second library, that series'
 * seasons and the second season's episodes, checking titles and the first library's image URL. The
 * site returned by login must be set on the repository before any of the listing calls.
 */
package top.bravelix.app.iplay.api.jellyfin

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.mediaserver.MediaServer

@RunWith(RobolectricTestRunner::class)
class JellyfinApiRepositoryTest {
    private val server = MediaServer()

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun loginThenListLibrariesSeasonsAndEpisodes() = runBlocking {
        val base = server.baseUrl
        val repository = JellyfinApiRepository(JellyfinRetrofitConfig.createJellyfinApiService(base))
        val site = repository.login(base, server.user, server.password)
        repository.siteModel = site

        val libraries = repository.getAlbums()
        assertEquals(listOf("Movies", "Shows", "Music"), libraries.map { it.title })
        // The image URL may carry a query string, so only the part before '?' is compared.
        assertEquals("$base/Items/${libraries[0].id}/Images/Primary", libraries[0].backdrop.substringBefore('?'))

        // Seasons and episodes are item queries under their parent.
        val series = repository.getMedias(mapOf("ParentId" to libraries[1].id, "IncludeItemTypes" to "Series")).single()
        val seasons = repository.getSeasons(series.id)
        assertEquals(listOf("Season 1", "Season 2"), seasons.map { it.title })
        // Episodes are asked for by both the series id and the season id; the second season is
        // expected to hold exactly these two titles in this order.
        assertEquals(listOf("Second Shift", "Lights Out"), repository.getEpisodes(series.id, seasons[1].id).map { it.title })
    }
}
