/*
 * Runs an update check in a global coroutine. When the check hands back a map of release details,
 * it builds an APK download from that map and starts it.
 */
package top.bravelix.app.iplay.ex.update

import android.app.Activity
import com.azhon.appupdate.manager.DownloadManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.util.PackageUtil
import top.bravelix.app.iplay.util.PathUtil

class UpdateManagerImpl : UpdateManager {

    override fun checkForUpdate(activity: Activity, force: Boolean) {
        // The coroutine belongs to GlobalScope, not to the activity's lifecycle.
        GlobalScope.launch {
            PackageUtil.checkUpdate {
                // A null result ends the callback without building a download.
                if (it == null) return@checkUpdate
                // Each absent key falls back to its default, for example a missing versionCode
                // becomes 0. A present but non-numeric versionCode makes toInt throw inside the
                // callback.
                DownloadManager.Builder(activity)
                    .apkUrl(it.getOrDefault("url", ""))
                    .apkName(it.getOrDefault("packageName", "iPlay.apk"))
                    .smallIcon(R.mipmap.ic_launcher)
                    .showNewerToast(true)
                    .apkVersionCode(it.getOrDefault("versionCode", "0").toInt())
                    .apkVersionName(it.getOrDefault("version", "0.0.0"))
                    .apkSize(PathUtil.formatSize(it.getOrDefault("size", "0")))
                    .apkDescription(it.getOrDefault("content", ""))
                    .build()
                    .download()
            }
        }
    }
}
