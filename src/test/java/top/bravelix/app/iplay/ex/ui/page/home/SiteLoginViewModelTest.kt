/*
 * Checks the login sheet's view model against a local media server for three server types, each
 * ending with a new site in the app store, and checks that failed logins leave the site count
 * unchanged. The server starts before each test and stops after it. Each test records the ids of
 * the sites it adds, so teardown removes exactly those, saves the store and stops Koin. The login
 * helper fills the common fields, lets a test set more through a lambda, starts validation and
 * returns the state once it leaves Loading.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.mediaserver.MediaServer
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

// The login sheet's model against the stand-in media server, through the repositories into the store.
@RunWith(RobolectricTestRunner::class)
class SiteLoginViewModelTest {
    /**
     * Provides the base URL and the one user and password that the server accepts.
     */
    private val server = MediaServer()
    /**
     * Only these ids are removed at teardown, so sites that were in the store before are left
     * alone.
     */
    private val added = mutableListOf<String>()

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() {
        server.stop()
        // The store is kept across test classes: leave it as found.
        val store = Bean.XGET(IAppStore::class.java)
        store.sites.orEmpty().filter { it.id in added }.forEach { store.removeSite(it) }
        store.save()
        // The App started Koin; tests after this one start their own.
        stopKoin()
    }

    /**
     * The form lambda runs on the model after the common fields and before validateAndLogin, so
     * whatever it sets is part of that login; by default it sets nothing.
     */
    private fun login(type: ServerType, url: String, user: String, password: String, form: SiteLoginViewModel.() -> Unit = {}): SiteLoginUiState {
        val model = SiteLoginViewModel(RuntimeEnvironment.getApplication())
        model.updateServerType(type)
        model.updateServerUrl(url)
        model.updateUsername(user)
        model.updatePassword(password)
        model.form()
        model.validateAndLogin()
        // The answer comes on another thread and is posted to the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for at most ten seconds, running pending main-looper tasks and sleeping 20 ms each
        // round.
        while (model.uiState.value == SiteLoginUiState.Loading && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return model.uiState.value
    }

    @Test
    fun loggingIntoEachServerKindAddsItsSite() {
        val store = Bean.XGET(IAppStore::class.java)
        for (type in listOf(ServerType.Emby, ServerType.Jellyfin, ServerType.iPlay)) {
            // A snapshot taken before the login; single below fails if the login added no site or
            // more than one.
            val before = store.sites.orEmpty().toSet()
            val state = login(type, server.baseUrl, server.user, server.password)
            assertTrue("$type: $state", state is SiteLoginUiState.Success)
            val site = store.sites!!.single { it !in before }
            added += site.id
            assertEquals(type, site.serverType)
            assertEquals(server.baseUrl, site.endpoint.baseUrl)
            // No remark was typed: the server's page title stands in.
            assertEquals("Stand-in Media Server", site.remark)
        }
        // Three distinct ids show that each login added its own site rather than reusing one.
        assertEquals(3, added.toSet().size)
    }

    @Test
    fun anIPlaySiteKeepsTheSyncAndSensitiveSwitches() {
        val store = Bean.XGET(IAppStore::class.java)
        val before = store.sites.orEmpty().toSet()
        // The switches are set through the form lambda, so they are in place before validation
        // starts.
        val state = login(ServerType.iPlay, server.baseUrl, server.user, server.password) {
            updateAllowSync(true)
            updateShowSensitive(true)
        }
        assertTrue("$state", state is SiteLoginUiState.Success)
        val site = store.sites!!.single { it !in before }
        added += site.id
        assertTrue(site.isSync)
        assertEquals(true, site.showSensitive)
    }

    @Test
    fun aWrongPasswordAnEmptyFieldOrNoServerEndInTheSheetsMessage() {
        val count = Bean.XGET(IAppStore::class.java).sites.orEmpty().size
        val wrong = login(ServerType.Emby, server.baseUrl, server.user, "wrong")
        assertEquals("Login failed. Please check your credentials.", (wrong as SiteLoginUiState.Error).message)
        // An empty username is rejected with the fill-in message rather than the credentials
        // message.
        val empty = login(ServerType.Jellyfin, server.baseUrl, "", server.password)
        assertEquals("Please fill in all required fields", (empty as SiteLoginUiState.Error).message)
        val unreachable = login(ServerType.iPlay, "http://127.0.0.1:1", server.user, server.password)
        assertEquals("Login failed. Please check your credentials.", (unreachable as SiteLoginUiState.Error).message)
        // None of the three failures changed the number of sites.
        assertEquals(count, Bean.XGET(IAppStore::class.java).sites.orEmpty().size)
    }
}
