package top.bravelix.app.iplay

import android.app.Application
import android.os.Looper
import java.io.File
import java.time.Duration
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf
import stubs.drives.AlistStandIn
import stubs.drives.Cloud189StandIn
import top.bravelix.app.iplay.api.webdav.DavFolder
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginUiState
import top.bravelix.app.iplay.ex.ui.page.home.SiteLoginViewModel
import top.bravelix.app.iplay.ex.ui.page.preferences.CloudSyncUiState
import top.bravelix.app.iplay.ex.ui.page.preferences.CloudSyncViewModel
import top.bravelix.app.iplay.ex.ui.page.preferences.SyncStatus
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

/**
 * The drives of the start: a WebDAV server (the tests' own) and the Alist and 189 cloud stand-ins on 127.0.0.1, over
 * folders under target/start/drives/, account demo / demo; the 189 settings point the app at its stand-in. Then each
 * drive is added through the login sheet's model, and the site backup is uploaded to it and restored from it (after
 * the sites are removed) through the cloud sync screen's model.
 */
object StartDrives {
    fun run(app: Application) {
        val dir = File("target/start/drives")
        val dav = DavFolder(File(dir, "webdav").apply { mkdirs() }, "demo", "demo").apply { start(5000, true) }
        val alist = AlistStandIn(File(dir, "alist").apply { mkdirs() }, "demo", "demo").apply { start(5000, true) }
        val cloud = Cloud189StandIn(File(dir, "189").apply { mkdirs() }, "demo", "demo").apply { start(5000, true) }
        val prefs = KoinJavaComponent.get<AdvancedPreferences>(AdvancedPreferences::class.java)
        prefs.cloud189Url.set(cloud.url)
        prefs.cloud189LoginUrl.set(cloud.url)
        println("Drives (account demo / demo): WebDAV ${dav.url}, Alist ${alist.url}, 189 cloud ${cloud.url}")

        val store = Bean.XGET(IAppStore::class.java)
        val sync = CloudSyncViewModel(app, store)
        for ((type, url) in listOf(ServerType.WebDAV to dav.url, ServerType.Alist to alist.url, ServerType.Cloud189 to "", ServerType.Local to "")) {
            val login = SiteLoginViewModel(app).apply {
                updateServerType(type); updateServerUrl(url); updateRemark("$type (start)")
                updateUsername("demo"); updatePassword("demo"); validateAndLogin()
            }
            settle { login.uiState.value == SiteLoginUiState.Loading }
            println("Add drive $type: ${(login.uiState.value as? SiteLoginUiState.Error)?.message ?: "added"}")
            val drive = store.drive.takeIf { login.uiState.value is SiteLoginUiState.Success } ?: continue
            sync.selectDrive(drive)
            val sites = store.sites.orEmpty().map { it.id }
            sync.uploadToCloud()
            println("  upload of ${sites.size} site(s): ${status(sync)}")
            store.sites?.clear()
            sync.downloadFromCloud()
            println("  restored after the sites were removed: ${status(sync)}, sites ${store.sites.orEmpty().map { it.id }}")
        }
    }

    private fun status(model: CloudSyncViewModel): String {
        settle { (model.uiState.value as? CloudSyncUiState.Success)?.syncStatus == SyncStatus.InProgress }
        return when (val status = (model.uiState.value as? CloudSyncUiState.Success)?.syncStatus) {
            SyncStatus.Success -> "done"
            is SyncStatus.Error -> status.message
            else -> model.uiState.value.toString()
        }
    }

    // Answers come on other threads and are posted to the main looper.
    private fun settle(busy: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            // Not idle(): the started screens may keep an animation running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        } while (busy() && System.currentTimeMillis() < deadline)
    }
}
