// Stand-in for the azhon app-update library (com.azhon.appupdate.manager.DownloadManager), which
// no registry serves. The builder takes what UpdateManagerImpl sets; download() hands the APK URL
// to the platform DownloadManager when the offered version code is newer than the installed one.
package com.azhon.appupdate.manager

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.widget.Toast

class DownloadManager private constructor(private val b: Builder) {
    class Builder(internal val activity: Activity) {
        internal var apkUrl = ""
        internal var apkName = "update.apk"
        internal var versionCode = 0
        internal var versionName = ""
        internal var showNewerToast = false

        fun apkUrl(url: String) = apply { apkUrl = url }
        fun apkName(name: String) = apply { apkName = name }
        /**
         * Ignored, as are apkSize and apkDescription; the library puts them on its notification
         * and its update dialog.
         */
        fun smallIcon(icon: Int) = this
        fun showNewerToast(show: Boolean) = apply { showNewerToast = show }
        fun apkVersionCode(code: Int) = apply { versionCode = code }
        fun apkVersionName(name: String) = apply { versionName = name }
        fun apkSize(size: String) = this
        fun apkDescription(description: String) = this
        fun build() = DownloadManager(this)
    }

    /**
     * Here there is no update dialog and no install step, unlike the library.
     */
    fun download() {
        val activity = b.activity
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        val installed = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        if (b.apkUrl.isBlank() || b.versionCode <= installed) {
            if (b.showNewerToast) activity.runOnUiThread {
                Toast.makeText(activity, "Already the newest version", Toast.LENGTH_SHORT).show()
            }
            return
        }
        val request = android.app.DownloadManager.Request(Uri.parse(b.apkUrl))
            .setTitle("${b.apkName} ${b.versionName}")
            .setDestinationInExternalFilesDir(activity, null, b.apkName)
        (activity.getSystemService(Activity.DOWNLOAD_SERVICE) as android.app.DownloadManager).enqueue(request)
    }
}
