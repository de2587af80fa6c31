/*
 * Runs the Account tab's site actions against a MediaServer, using the store that the App
 * registered in Bean; the store getter looks it up again on every access. login goes through
 * SiteLoginViewModel as the login sheet does, and account builds AccountViewModel and waits until
 * it leaves Loading. After each test, every site on this server's base URL is removed and the
 * store is saved, and then Koin is stopped. The last test drives MainActivity's UI with
 * LoopbackRenderer's helpers through addSiteThroughTheSheet.
 */
package top.bravelix.app.iplay.ex.ui.page.account

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.mediaserver.MediaServer
import top.bravelix.app.icast.LoopbackRenderer.click
import top.bravelix.app.icast.LoopbackRenderer.clickable
import top.bravelix.app.icast.LoopbackRenderer.labels
import top.bravelix.app.icast.LoopbackRenderer.nodes
import top.bravelix.app.icast.LoopbackRenderer.texts
import top.bravelix.app.icast.LoopbackRenderer.until
import top.bravelix.app.iplay.ex.MainActivity
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.ui.page.account.models.AccountAction
import top.bravelix.app.iplay.ex.ui.page.account.models.AccountUiState
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginUiState
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginViewModel
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

// The Account tab's site jobs and the main screen's site switch, over the App's store, against the stand-in server.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountSitesTest {
    private val server = MediaServer()
    /**
     * A getter, not a field, so every use reads whatever store Bean holds at that moment.
     */
    private val store get() = Bean.XGET(IAppStore::class.java)

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() {
        server.stop()
        // The store is kept across test classes: leave it as found.
        store.sites.orEmpty().filter { it.endpoint?.baseUrl == server.baseUrl }.forEach { store.removeSite(it) }
        store.save()
        stopKoin()
    }

    /**
     * Polls for up to 10 s and returns quietly on timeout; the caller's cast or assert then fails.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A site logged into through the login sheet's model. */
    private fun login(type: ServerType, remark: String): SiteModel {
        // The fields are set through the same update calls the sheet uses, before
        // validateAndLogin.
        val model = SiteLoginViewModel(RuntimeEnvironment.getApplication())
        model.updateServerType(type)
        model.updateServerUrl(server.baseUrl)
        model.updateUsername(server.user)
        model.updatePassword(server.password)
        model.updateRemark(remark)
        model.validateAndLogin()
        // Login runs asynchronously; the result is read only after the state turns to Success.
        waitFor { model.uiState.value is SiteLoginUiState.Success }
        return (model.uiState.value as SiteLoginUiState.Success).site
    }

    /**
     * Builds an AccountViewModel and waits up to 10 s for it to leave Loading; callers then cast
     * the state to Success.
     */
    private fun account() = AccountViewModel(RuntimeEnvironment.getApplication()).also { waitFor { it.uiState.value !is AccountUiState.Loading } }

    /**
     * Gives the remarks of the listed sites; the cast throws if the state is not Success.
     */
    private fun listed(model: AccountViewModel) = (model.uiState.value as AccountUiState.Success).sites.map { it.remark }

    @Test
    fun siteInfoShowsTheServersNameVersionAndMediaCount() {
        val site = login(ServerType.Jellyfin, "Jellyfin home")
        val model = account()
        model.showSiteInfo(site)
        waitFor { model.siteInfoState.value?.isLoadingRemoteInfo == false }
        val info = model.siteInfoState.value!!
        assertEquals(null, info.remoteErrorMessage)
        assertEquals("Stand-in Media Server", info.serverName)
        assertEquals("4.8.10.0", info.serverVersion)
        // The site's id is the server's id, as site info reports it.
        assertEquals(site.id, info.serverId)
        // Every item the server holds, libraries aside.
        assertEquals(16, info.remoteMediaCount)
    }

    @Test
    fun editingASiteRenamesIt() {
        val site = login(ServerType.Emby, "Emby home")
        val model = account()
        // EditSite comes first, as when the edit sheet opens; UpdateSite then carries the renamed
        // copy.
        model.handleAction(AccountAction.EditSite(site))
        // What the edit sheet hands back for a new name.
        model.handleAction(AccountAction.UpdateSite(site.withEndpoint(site.endpoint.withRemark("Living room"))))
        waitFor { "Living room" in listed(model) }
        // The filter shows that the old remark is gone and the new one is listed once.
        assertEquals(listOf("Living room"), listed(model).filter { it == "Living room" || it == "Emby home" })
        assertEquals("Living room", store.sites!!.single { it.id == site.id }.remark)
    }

    @Test
    fun deletingASiteRemovesIt() {
        login(ServerType.Emby, "Emby home")
        login(ServerType.iPlay, "Own server")
        val model = account()
        // The site chosen is the one on this server that is not current.
        val other = store.sites!!.first { it.endpoint?.baseUrl == server.baseUrl && it.id != store.site?.id }
        model.handleAction(AccountAction.DeleteSite(other))
        // DeleteSite only asks for confirmation; confirmDeleteSite removes the site.
        assertEquals(true, model.showDeleteConfirmation.value)
        model.confirmDeleteSite()
        waitFor { other.remark !in listed(model) }
        // Exactly the deleted site's remark is missing from the list.
        assertEquals(listOf(other.remark), listOf("Emby home", "Own server").filter { it !in listed(model) })
        assertEquals(null, store.sites!!.firstOrNull { it.id == other.id })
    }

    @Test
    fun switchingSiteReachesTheNewSitesServer() {
        login(ServerType.Emby, "Emby home")
        login(ServerType.iPlay, "Own server")
        val other = store.sites!!.first { it.endpoint?.baseUrl == server.baseUrl && it.id != store.site?.id }
        // What the main screen's site menu does with the picked site.
        store.switchSite(other)
        var albums: List<AlbumModel>? = null
        // getAlbums answers through a callback, so the result is polled for.
        store.getAlbums { albums = it }
        waitFor { albums != null }
        assertEquals(other.id, store.site!!.id)
        // The albums are those of the switched-to site, read through the store.
        assertEquals(listOf("Movies", "Shows", "Music"), albums!!.map { it.title })
    }

    @Test
    fun twoSitesOfTwoKindsAreAddedOneAfterTheOtherThroughTheSheet() {
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(clickable("Account"))
        addSiteThroughTheSheet(server, "Emby", "Emby home")
        addSiteThroughTheSheet(server, "Jellyfin", "Jellyfin home")
        // Each remark shows exactly once, so adding the second site neither lost nor duplicated
        // the first.
        assertEquals(listOf(1, 1), listOf("Emby home", "Jellyfin home").map { r -> texts().count { it == r } })
    }
}

/** On the Account page: Add site, the server's [type] chosen and its fields typed in the login sheet, then its Add site. */
fun addSiteThroughTheSheet(server: MediaServer, type: String, remark: String) {
    // The Account page composes asynchronously; the test waits until Add site can be clicked.
    assertTrue(until { clickable().any { "Add site" in labels(it) } })
    click(clickable("Add site"))
    assertTrue(type, until { clickable().any { type in labels(it) } })
    // The server type is picked before the form fields show.
    click(clickable(type))
    // The form is ready once a settable field labelled Server URL exists.
    assertTrue(until { nodes().any { SemanticsActions.SetText in it.config && "Server URL" in labels(it) } })
    for ((field, value) in listOf("Site name" to remark, "Server URL" to server.baseUrl, "Username" to server.user, "Password" to server.password)) {
        val node = nodes().first { SemanticsActions.SetText in it.config && field in labels(it) }
        // Each field's SetText action is invoked directly with the value as an AnnotatedString.
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
    }
    // The sheet's own button, in the sheet's window (after the page's).
    click(clickable().last { "Add site" in labels(it) })
    // Listed, and the sheet closed.
    assertTrue(remark, until { remark in texts() && nodes().none { SemanticsProperties.EditableText in it.config } })
}
