package top.bravelix.app.iplay.ex.ui.page.preferences

import android.net.Uri
import android.os.Environment
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.api.pagesource.PageSourceJavaScriptEngine
import androidx.compose.material3.Text
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.ex.presentation.Screen
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences

// Resolves a document URI to a path under external storage, using the part after the last ':'
fun getSimplifiedPathFromUri(uri: String): String {
    val rootPath = Environment.getExternalStorageDirectory().canonicalPath
    // Decoding first turns %3A into ':', so "primary%3AMovies" yields root + "/Movies". Without
    // any ':', the whole decoded string is appended.
    return rootPath + "/" + Uri.decode(uri).substringAfterLast(":")
}

private val PageSourceJavaScriptEngine.titleRes: Int get() {
    // No else branch, so a new engine constant fails compilation until mapped.
    return when (this) {
        PageSourceJavaScriptEngine.AUTO -> R.string.page_source_js_engine_auto
        PageSourceJavaScriptEngine.V8 -> R.string.page_source_js_engine_v8
        PageSourceJavaScriptEngine.QUICKJS -> R.string.page_source_js_engine_quickjs
    }
}

@Serializable
object AdvancedPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        val prefs = koinInject<AdvancedPreferences>()
        PreferencesPage(R.string.pref_advanced) {
            item("verbose_logging") {
                SwitchRow(prefs.verboseLogging, R.string.pref_advanced_verbose_logging_title, R.string.pref_advanced_verbose_logging_summary)
            }
            item("page_source_js_engine") {
                ListRow(prefs.pageSourceJsEngine, PageSourceJavaScriptEngine.entries, R.string.pref_advanced_page_source_js_engine) {
                    stringResource(it.titleRes)
                }
            }
            item("auto_upgrade") { SwitchRow(prefs.turnOnAutoUpgrade, R.string.autoupgrade_turn_on, R.string.autoupgrade_turn_on_summary) }
            // Read once at start (App picks the storage with it), so a change applies on the next start.
            item("kv_impl") {
                ListRow(prefs.kvImpl, listOf("sqlite", "mmkv"), R.string.pref_kv_impl) {
                    stringResource(if (it == "mmkv") R.string.conf_kv_impl_mmkv else R.string.conf_kv_impl_sqlite)
                }
            }
        }
    }
}
