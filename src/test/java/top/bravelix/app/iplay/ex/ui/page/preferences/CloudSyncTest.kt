package top.bravelix.app.iplay.ex.ui.page.preferences

import android.os.Environment
import android.os.Looper
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import fi.iki.elonen.NanoHTTPD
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
import top.bravelix.app.iplay.api.alist.AlistApi
import top.bravelix.app.iplay.api.cloud189.Cloud189Api
import top.bravelix.app.iplay.api.file.File as DriveFile
import top.bravelix.app.iplay.api.file.FileProviderFactory
import top.bravelix.app.iplay.api.webdav.DavFolder
import top.bravelix.app.iplay.common.model.SiteEndpointModel
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.UserModel
import top.bravelix.app.iplay.model.drive.AlistDriveModel
import top.bravelix.app.iplay.model.drive.Cloud189Model
import top.bravelix.app.iplay.model.drive.Drive
import top.bravelix.app.iplay.model.drive.LocalDriveModel
import top.bravelix.app.iplay.model.drive.WebDAVModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/** Cloud sync of the site backup through each drive kind's provider, against 127.0.0.1 servers over temp folders. */
@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    private val davRoot = Files.createTempDirectory("dav").toFile()
    private val dav = DavFolder(davRoot, "bob", "pw")
    private val alist = AlistStandIn(Files.createTempDirectory("alist").toFile(), "bob", "pw")
    private val cloud = Cloud189StandIn(Files.createTempDirectory("189").toFile(), "bob", "pw")
    private val store get() = Bean.XGET(IAppStore::class.java)

    @Before
    fun start() {
        listOf(dav, alist, cloud).forEach { it.start(5000, true) }
        val prefs = KoinJavaComponent.get<AdvancedPreferences>(AdvancedPreferences::class.java)
        prefs.cloud189Url.set(cloud.url)
        prefs.cloud189LoginUrl.set(cloud.url)
        store.addNewSite(SiteModel.builder()
            .endpoint(SiteEndpointModel.builder().protocol("http").host("127.0.0.1").port(8096).path("").build())
            .user(UserModel.builder().id("u").siteId("family").username("alice").accessToken("t").build())
            .serverType(ServerType.Emby).remark("Family").build())
    }

    @After
    fun stop() {
        listOf(dav, alist, cloud).forEach { it.stop() }
        // The store is kept across test classes: leave it as found.
        store.sites?.clear()
        store.site = null
        store.drives?.clear()
        store.switchDrive(null)
        store.save()
        stopKoin()
    }

    private fun <T> await(callback: ((T) -> Unit) -> Unit): T =
        CompletableFuture<T>().also { f -> callback { f.complete(it) } }.get(10, TimeUnit.SECONDS)

    private fun CloudSyncViewModel.settle(): CloudSyncUiState.Success {
        val deadline = System.currentTimeMillis() + 10_000
        var state: CloudSyncUiState
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            state = uiState.value
        } while ((state is CloudSyncUiState.Loading || (state as? CloudSyncUiState.Success)?.syncStatus == SyncStatus.InProgress) &&
            System.currentTimeMillis() < deadline)
        return state as CloudSyncUiState.Success
    }

    @Test
    fun theBackupGoesUpToEachDriveKindAndRestoresTheSites() {
        val drives: List<Drive> = listOf(
            WebDAVModel.builder().remark("dav").serverUrl(dav.url).username("bob").password("pw").build(),
            AlistDriveModel.builder().remark("alist").server(alist.url).username("bob").password("pw")
                .token(await<String?> { AlistApi.login(alist.url, "bob", "pw", it) }).build(),
            Cloud189Model.builder().remark("189").username("bob").password("pw").cookie(Cloud189Api().login("bob", "pw")).build(),
            LocalDriveModel.builder().remark("local").path("/").build(),
        )
        drives.forEach { store.addDrive(it) }
        val model = CloudSyncViewModel(RuntimeEnvironment.getApplication(), store)
        assertEquals(drives, model.settle().drives)
        for (drive in drives) {
            model.selectDrive(drive)
            model.uploadToCloud()
            assertEquals(drive.remark, SyncStatus.Success, model.settle().syncStatus)

            // The drive lists the backup, links to it, and reads it back.
            val provider = FileProviderFactory.create(drive)!!
            // The local provider lists absolute paths only.
            val folder = if (drive is LocalDriveModel) File(Environment.getExternalStorageDirectory(), "iPlay").path else "iPlay"
            val listed = await<List<DriveFile>> { provider.listFiles(folder, it) }
            val backup = listed.single { it.name == "backup.json" }
            assertTrue(drive.remark, await<String?> { provider.link(backup, it) }!!.isNotBlank())
            assertTrue(drive.remark, (await<Any?> { provider.read("iPlay/backup.json", it) } as String).contains("\"Family\""))

            store.sites!!.clear()
            model.downloadFromCloud()
            assertEquals(drive.remark, SyncStatus.Success, model.settle().syncStatus)
            assertEquals(drive.remark, listOf("family"), store.sites!!.map { it.id })
        }
        assertTrue(File(Environment.getExternalStorageDirectory(), "iPlay/backup.json").isFile)
    }

    @Test
    fun downloadFallsBackToTheOlderSitesFileAndFailsWithoutEither() {
        val drive = WebDAVModel.builder().remark("dav").serverUrl(dav.url).username("bob").password("pw").build()
        store.addDrive(drive)
        store.switchDrive(drive)
        val backup = store.toSiteJSON(false)!!
        store.sites!!.clear()
        val model = CloudSyncViewModel(RuntimeEnvironment.getApplication(), store)
        model.settle()

        model.downloadFromCloud()
        assertEquals(SyncStatus.Error("Download failed"), model.settle().syncStatus)

        File(davRoot, "iPlay").mkdirs()
        File(davRoot, "iPlay/sites.json").writeText(backup)
        model.downloadFromCloud()
        assertEquals(SyncStatus.Success, model.settle().syncStatus)
        assertEquals(listOf("family"), store.sites!!.map { it.id })
    }

    @Test
    fun theSavedLoginCookieOutlivesACookieAFileCallSets() {
        val sent = CopyOnWriteArrayList<String?>()
        val site = object : NanoHTTPD("127.0.0.1", 0) {
            override fun serve(session: IHTTPSession): Response {
                sent += session.headers["cookie"]
                return newFixedLengthResponse(Response.Status.OK, "application/json", """{"res_code":0,"fileListAO":{}}""")
                    .apply { addHeader("Set-Cookie", "JSESSIONID=s; Path=/") }
            }
        }.apply { start(5000, true) }
        KoinJavaComponent.get<AdvancedPreferences>(AdvancedPreferences::class.java).cloud189Url.set("http://127.0.0.1:${site.listeningPort}")
        val api = Cloud189Api().apply { setCookie("COOKIE_LOGIN_USER=saved") }
        repeat(2) { api.listFiles(Cloud189Api.ROOT) }
        site.stop()
        assertTrue(sent.toString(), sent[1].orEmpty().contains("COOKIE_LOGIN_USER=saved"))
    }

    @Test
    fun aLocalFolderThatCannotBeListedShowsOnlyTheWayUp() {
        val provider = FileProviderFactory.create(LocalDriveModel.builder().remark("local").path("/").build())!!
        val missing = File(Environment.getExternalStorageDirectory(), "missing").path
        assertEquals(listOf(".."), await<List<DriveFile>> { provider.listFiles(missing, it) }.map { it.name })
    }
}
