package top.bravelix.app.iplay.api.emby

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.mediaserver.MediaServer

@RunWith(RobolectricTestRunner::class)
class EmbyApiRepositoryTest {
    private val server = MediaServer()
    /**
     * A getter, so it is read only after start() has run.
     */
    private val base get() = server.baseUrl

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun loginThenBrowseALibrary() = runBlocking {
        val repository = EmbyApiRepository(EmbyRetrofitConfig.createEmbyApiService(base))
        val site = repository.login(base, server.user, server.password)
        assertEquals(base, site.endpoint.baseUrl)
        repository.siteModel = site

        val album = repository.getAlbums().first()
        assertEquals("Movies", album.title)
        // The message argument puts the actual URL in the failure report.
        assertTrue(album.backdrop, album.backdrop.startsWith("$base/emby/Items/${album.id}/Images/Primary?tag="))

        // The second page of two, by name.
        val page = repository.getMedias(mapOf("ParentId" to album.id, "Recursive" to "true", "SortBy" to "SortName", "StartIndex" to "2", "Limit" to "2"))
        assertEquals(listOf("The Quiet Field", "Rust and Rain"), page.map { it.title })
        // The duration is compared as the string "3".
        assertEquals("3", page[0].duration)
        assertTrue(page[0].image.primary, page[0].image.primary.startsWith("$base/emby/Items/${page[0].id}/Images/Primary?tag="))
    }

    @Test
    fun wrongPasswordIsAnAuthenticationError() {
        val repository = EmbyApiRepository(EmbyRetrofitConfig.createEmbyApiService(base))
        assertThrows(EmbyAuthenticationException::class.java) {
            runBlocking { repository.login(base, server.user, "wrong") }
        }
    }
}
