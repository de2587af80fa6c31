package top.bravelix.app.iplay.util

import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.java.KoinJavaComponent
import top.bravelix.app.iplay.BuildConfig
import top.bravelix.app.iplay.bean.IJSONAdapter
import top.bravelix.app.iplay.common.model.GitHubReleaseModel
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.module.Bean

object PackageUtil {
    private val log by logger()

    /**
     * Reads the latest release (a GitHub-style release JSON at the update address setting) and hands the callback
     * the APK to offer when its version is higher than this build's, else null. A blank address means no update source.
     */
    @JvmStatic
    fun checkUpdate(callback: (Map<String, String>?) -> Unit) {
        val url = KoinJavaComponent.get<AdvancedPreferences>(AdvancedPreferences::class.java).updateUrl.get()
        val release = runCatching {
            if (url.isBlank()) return@runCatching null
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                Bean.XGET(IJSONAdapter::class.java)?.fromJSON(response.body.string(), GitHubReleaseModel::class.java)
            }
        }.onFailure { log.warn("update check failed: {}", it.message) }.getOrNull()
        val apk = release?.assets?.firstOrNull { it.name?.endsWith(".apk") == true }
        val version = release?.tagName?.removePrefix("v")
        if (apk == null || version == null || compareVersions(version, BuildConfig.VERSION_NAME) <= 0) {
            callback(null)
            return
        }
        callback(
            mapOf(
                "url" to apk.browserDownloadUrl.orEmpty(),
                "packageName" to apk.name,
                "version" to version,
                // The feed names versions only: a newer one stands for a later build than this one.
                "versionCode" to (BuildConfig.VERSION_CODE + 1).toString(),
                "size" to apk.size.toString(),
                "content" to release.body.orEmpty()
            )
        )
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"; "1.0" == "1.0.0"). */
    @JvmStatic
    fun compareVersions(a: String, b: String): Int {
        val x = a.split('.', '-').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.', '-').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
