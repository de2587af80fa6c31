/*
 * Tests AccountViewModel and StarViewModel over a SiteStore with in-memory storage. Before each
 * test the Application, JSON adapter, key-value storage, store and a thread pool are registered in
 * Bean. Sites are built by hand on loopback ports, and no server is started, so the tests check
 * only what the store and the view models hold. After each action one main-looper idle is run
 * before the state is read.
 */
package top.bravelix.app.iplay.ex.ui.page

import android.app.Application
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.bravelix.app.iplay.bean.IJSONAdapter
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.bean.factory.IKVStorageFactory
import top.bravelix.app.iplay.common.model.SiteEndpointModel
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.ui.page.account.AccountViewModel
import top.bravelix.app.iplay.ex.ui.page.account.models.AccountAction
import top.bravelix.app.iplay.ex.ui.page.account.models.AccountUiState
import top.bravelix.app.iplay.ex.ui.page.star.StarViewModel
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.UserModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.store.SiteStore
import top.bravelix.app.iplay.util.JacksonJSONAdapter

// The Star and Account tabs over the real store, registered in Bean as start-up does.
@RunWith(RobolectricTestRunner::class)
class SitesTabsTest {
    private lateinit var app: Application
    private lateinit var store: IAppStore

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        Bean.XSET(Application::class.java, app)
        Bean.XSET(IJSONAdapter::class.java, JacksonJSONAdapter())
        Bean.XSET(IKVStorage::class.java, IKVStorageFactory.create(null))
        store = SiteStore.create()
        Bean.XSET(IAppStore::class.java, store)
        // With an unbounded queue, this pool never grows past its 2 core threads.
        Bean.XSET(ThreadPoolExecutor::class.java, ThreadPoolExecutor(2, 4, 1, TimeUnit.SECONDS, LinkedBlockingQueue()))
    }

    /**
     * The id is set as the user's siteId, and the test later reads it back as the site's id. The
     * two ports keep the endpoints apart.
     */
    private fun site(id: String, port: Int) = SiteModel.builder()
        .serverType(ServerType.Emby)
        .endpoint(SiteEndpointModel.builder().protocol("http").host("127.0.0.1").port(port).path("").build())
        .user(UserModel.builder().siteId(id).username("alice").build())
        .build()

    @Test
    fun accountListsAnAddedSiteAndSwitchingMakesItCurrent() {
        val model = AccountViewModel(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Before any site is added, the state is Empty rather than Success with an empty list.
        assertTrue(model.uiState.value is AccountUiState.Empty)

        store.addNewSite(site("a", 8096))
        store.addNewSite(site("b", 8097))
        // The sites went straight into the store, and the list is read only after RefreshSites.
        model.handleAction(AccountAction.RefreshSites)
        shadowOf(Looper.getMainLooper()).idle()
        val listed = model.uiState.value as AccountUiState.Success
        // The sites are listed in the order they were added.
        assertEquals(listOf("a", "b"), listed.sites.map { it.id })

        model.handleAction(AccountAction.SwitchToSite("b"))
        shadowOf(Looper.getMainLooper()).idle()
        // The switch goes through to the store, not only to the view model's state.
        assertEquals("b", store.site?.id)
        assertEquals("b", (model.uiState.value as AccountUiState.Success).currentSiteId)
    }

    @Test
    fun starWithoutASiteIsEmpty() {
        val model = StarViewModel(app)
        shadowOf(Looper.getMainLooper()).idle()
        val state = model.starUiState.value
        // With no site, the tab reports no valid site and is not left loading.
        assertFalse(state.hasValidSite)
        assertFalse(state.isLoading)
        assertTrue(state.starCollections.isEmpty())
    }
}
