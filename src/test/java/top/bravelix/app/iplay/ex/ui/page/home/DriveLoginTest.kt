/*
 * Checks that the login sheet's view model adds one drive of each kind to the app store, that a
 * fresh store reads the saved drives back, and that refused logins add nothing. Before each test
 * three local servers start over new temporary folders, and the advanced preferences point the
 * cloud drive's API and login URLs at one of them. After each test the servers stop, the store's
 * drives and current drive are cleared and saved, and Koin is stopped. The login helper fills the
 * form, starts validation and returns the state once it leaves Loading.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import android.os.Looper
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.drives.AlistStandIn
import stubs.drives.Cloud189StandIn
import top.bravelix.app.iplay.api.webdav.DavFolder
import top.bravelix.app.iplay.bean.IJSONAdapter
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.model.drive.AlistDriveModel
import top.bravelix.app.iplay.model.drive.Cloud189Model
import top.bravelix.app.iplay.model.drive.LocalDriveModel
import top.bravelix.app.iplay.model.drive.WebDAVModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.store.SiteStore

/** Adding a drive of each kind from the login sheet, against 127.0.0.1 servers over temp folders. */
@RunWith(RobolectricTestRunner::class)
class DriveLoginTest {
    /**
     * Each server gets user "bob" and password "pw", which match the login helper's default; the
     * refused-login test sends "nope" instead.
     */
    private val dav = DavFolder(Files.createTempDirectory("dav").toFile(), "bob", "pw")
    private val alist = AlistStandIn(Files.createTempDirectory("alist").toFile(), "bob", "pw")
    private val cloud = Cloud189StandIn(Files.createTempDirectory("189").toFile(), "bob", "pw")
    /**
     * A getter, so every use calls Bean.XGET again instead of holding one store across Koin
     * restarts.
     */
    private val store get() = Bean.XGET(IAppStore::class.java)

    @Before
    fun start() {
        // All three servers are started before any login, since each login contacts its server.
        listOf(dav, alist, cloud).forEach { it.start(5000, true) }
        val prefs = KoinJavaComponent.get<AdvancedPreferences>(AdvancedPreferences::class.java)
        // The cloud drive is logged in with an empty URL, so its address comes only from these two
        // preferences.
        prefs.cloud189Url.set(cloud.url)
        prefs.cloud189LoginUrl.set(cloud.url)
    }

    @After
    fun stop() {
        listOf(dav, alist, cloud).forEach { it.stop() }
        // The store is kept across test classes: leave it as found.
        store.drives?.clear()
        // Clearing the current drive and saving leaves no drive behind for the next test class.
        store.switchDrive(null)
        store.save()
        stopKoin()
    }

    /**
     * Returns whatever state is current when polling ends, so a login still Loading after ten
     * seconds comes back as Loading and fails the caller's assertion.
     */
    private fun login(type: ServerType, url: String, password: String = "pw"): SiteLoginUiState {
        val model = SiteLoginViewModel(RuntimeEnvironment.getApplication())
        model.updateServerType(type)
        model.updateServerUrl(url)
        model.updateRemark(type.name)
        model.updateUsername("bob")
        model.updatePassword(password)
        model.validateAndLogin()
        val deadline = System.currentTimeMillis() + 10_000
        // Each round runs the main looper's pending tasks and then sleeps 20 ms, so there are at
        // most about 500 rounds before the deadline.
        while (model.uiState.value == SiteLoginUiState.Loading && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return model.uiState.value
    }

    @Test
    fun eachDriveKindIsAddedAndKeptAcrossARestart() {
        // The order fixes the indexes checked below: 0 WebDAV, 1 Alist, 2 Cloud189, 3 Local; Local
        // needs no URL at all.
        for ((type, url) in listOf(ServerType.WebDAV to dav.url, ServerType.Alist to alist.url, ServerType.Cloud189 to "", ServerType.Local to "")) {
            val state = login(type, url)
            assertTrue("$type: $state", state is SiteLoginUiState.Success)
            // After each success the newly added drive is also the current one.
            assertEquals(type, store.drive!!.type)
        }
        // toList takes a snapshot, so later store changes don't alter what is compared after the
        // restart.
        val drives = store.drives!!.toList()
        assertEquals(dav.url, (drives[0] as WebDAVModel).serverUrl)
        assertTrue((drives[1] as AlistDriveModel).token.isNotEmpty())
        assertTrue((drives[2] as Cloud189Model).cookie.contains("COOKIE_LOGIN_USER="))
        assertEquals("/", (drives[3] as LocalDriveModel).path)
        // The kind is written once, as the type name.
        assertEquals(listOf("webdav", "alist", "cloud189", "local"),
            drives.map { Regex("\"type\":\"(\\w+)\"").findAll(Bean.XGET(IJSONAdapter::class.java).toJSON(it)).single().groupValues[1] })
        // Saving first is required, because SiteStore.create reads back only what was saved.
        store.save()

        // A new start reads the drives back, each of its own kind.
        val restored = SiteStore.create()
        // Besides the list, the current drive survives too: it is the last one added, the local
        // drive.
        assertEquals(drives, restored.drives)
        assertEquals(drives[3], restored.drive)
    }

    @Test
    fun refusedDriveLoginsEndInTheSheetsMessageAndAddNothing() {
        assertEquals(SiteLoginUiState.Error("WebDAV login failed. Please check your credentials and server URL."),
            login(ServerType.WebDAV, dav.url, "nope"))
        assertEquals(SiteLoginUiState.Error("Alist login failed. Please check your credentials."),
            login(ServerType.Alist, alist.url, "nope"))
        assertEquals(SiteLoginUiState.Error("Cloud189 login failed. Please check your credentials."),
            login(ServerType.Cloud189, "", "nope"))
        // orEmpty counts a null drive list as empty, so the check holds whether the store holds an
        // empty list or none.
        assertTrue(store.drives.orEmpty().isEmpty())
    }
}
