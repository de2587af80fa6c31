/*
 * Builds the advanced settings page, where each keyed row either binds one setting from the
 * injected AdvancedPreferences or runs an action such as clearing caches, clearing playback
 * history or sharing logs. The mpv.conf and input.conf texts live in two places: the settings, and
 * same-named files in filesDir. Editing a row, importing from a picked folder and clearing the
 * config cache each update both places together. Slow work stays off the main thread: clears run
 * on the IO dispatcher, and log capture runs on a plain thread that posts the share chooser back
 * to the main looper.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.zhanghai.compose.preference.Preference
import top.bravelix.app.iplay.ex.database.iPlayDatabase
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import java.io.File
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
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
    // Decoding first turns %3A into ':' and %2F into '/', so a tree URI ending in
    // primary%3AMovies%2Fmpv keeps only Movies/mpv after the last colon and yields root +
    // "/Movies/mpv".
    return rootPath + "/" + Uri.decode(uri).substringAfterLast(":")
}

/**
 * Maps each engine to its label resource; the when is an expression with no else branch, so a new
 * enum entry will not compile until it gets a label here.
 */
private val PageSourceJavaScriptEngine.titleRes: Int get() {
    return when (this) {
        PageSourceJavaScriptEngine.AUTO -> R.string.page_source_js_engine_auto
        PageSourceJavaScriptEngine.V8 -> R.string.page_source_js_engine_v8
        PageSourceJavaScriptEngine.QUICKJS -> R.string.page_source_js_engine_quickjs
    }
}

// The player's config dir (PlayerActivity hands it filesDir) and its two files.
private fun configFile(context: Context, name: String) = File(context.filesDir, name)

/** Writes the text to the config dir, where the player reads it; blank text removes the file. */
internal fun writeConfig(context: Context, name: String, text: String) {
    // Uses the same directory and names as the import and the clear-config row, so all three act
    // on the one file per name.
    val file = configFile(context, name)
    // isBlank covers both empty and whitespace-only text, so saving an emptied field removes the
    // file instead of leaving a blank one; deleting a file that is not there just returns false.
    if (text.isBlank()) file.delete() else file.writeText(text)
}

/** Reads mpv.conf and input.conf from the chosen folder into the settings and the config dir. */
private fun importConfigs(context: Context, folder: String, prefs: AdvancedPreferences) {
    // Returns without importing anything if the URI cannot be opened as a document tree.
    val tree = DocumentFile.fromTreeUri(context, Uri.parse(folder)) ?: return
    // Each file is handled on its own: a missing or unreadable one is skipped while the other is
    // still imported, and a setting and its file are written only after its text has been read.
    listOf("mpv.conf" to prefs.mpvConf, "input.conf" to prefs.inputConf).forEach { (name, pref) ->
        val doc = tree.findFile(name) ?: return@forEach
        // A null stream also skips the file; use closes the stream once readText has decoded it,
        // which uses UTF-8 by default.
        val text = context.contentResolver.openInputStream(doc.uri)?.use { it.reader().readText() } ?: return@forEach
        pref.set(text)
        writeConfig(context, name, text)
    }
}

/**
 * Shared editor for both config rows; unlimited lines keep multi-line configs editable, and the
 * keyboard's Done action calls onOk.
 */
private val configField: TextFieldContent = { value, onValueChange, onOk ->
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        keyboardActions = KeyboardActions(onDone = { onOk() }),
        maxLines = Int.MAX_VALUE,
    )
}

@Serializable
object AdvancedPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        // The settings object is shared by every row below and handed to ConfigFolderRow for the
        // import.
        val prefs = koinInject<AdvancedPreferences>()
        val context = LocalContext.current
        PreferencesPage(R.string.pref_advanced) {
            // Picking a folder here also fills the two config rows below from the files found in
            // it.
            item("mpv_conf_storage") { ConfigFolderRow(prefs) }
            item("mpv_conf") {
                // The transform writes the text to filesDir and hands it back unchanged, so the
                // stored setting and the file match.
                TextRow(prefs.mpvConf, R.string.pref_advanced_mpv_conf, configField) { text ->
                    text.also { writeConfig(context, "mpv.conf", it) }
                }
            }
            // Same pattern as the mpv.conf row, for input.conf.
            item("input_conf") {
                TextRow(prefs.inputConf, R.string.pref_advanced_input_conf, configField) { text ->
                    text.also { writeConfig(context, "input.conf", it) }
                }
            }
            item("dump_logs") {
                // A tap starts log capture in the background; the chooser appears only once logcat
                // has been read.
                Preference(
                    title = { Text(stringResource(R.string.pref_advanced_dump_logs_title)) },
                    summary = { Text(stringResource(R.string.pref_advanced_dump_logs_summary)) },
                    onClick = { shareLogs(context) },
                )
            }
            item("verbose_logging") {
                SwitchRow(prefs.verboseLogging, R.string.pref_advanced_verbose_logging_title, R.string.pref_advanced_verbose_logging_summary)
            }
            item("page_source_js_engine") {
                // Options are the enum's entries in declaration order, each labelled through
                // titleRes.
                ListRow(prefs.pageSourceJsEngine, PageSourceJavaScriptEngine.entries, R.string.pref_advanced_page_source_js_engine) {
                    stringResource(it.titleRes)
                }
            }
            item("auto_upgrade") { SwitchRow(prefs.turnOnAutoUpgrade, R.string.autoupgrade_turn_on, R.string.autoupgrade_turn_on_summary) }
            // trim strips surrounding spaces and newlines from the entered address before it is
            // stored.
            item("update_url") { TextRow(prefs.updateUrl, "Update address") { it.trim() } }
            item("clear_playback_history") { ClearPlaybackHistoryRow() }
            item("clear_config_cache") {
                // Empties both settings and removes both files, so the editors and the config dir
                // end up empty together.
                ClearRow("Clear config cache", null, "Cleared") {
                    listOf("mpv.conf" to prefs.mpvConf, "input.conf" to prefs.inputConf).forEach { (name, pref) ->
                        pref.set("")
                        configFile(context, name).delete()
                    }
                }
            }
            item("clear_fonts_cache") {
                ClearRow(stringResource(R.string.pref_advanced_clear_fonts_cache), null, stringResource(R.string.pref_advanced_cleared_fonts_cache)) {
                    // Removes the fonts directory along with everything inside it.
                    fontsDir(context).deleteRecursively()
                }
            }
            item("clear_subtitle_cache") {
                // The player drops the saved entries whose file is gone the next time it restores them.
                ClearRow("Clear subtitle cache", "Delete all cached external subtitle files", "Cleared") {
                    // Removes the subtitles folder under cacheDir together with every file in it.
                    File(context.cacheDir, "subtitles").deleteRecursively()
                }
            }
            // Read once at start (App picks the storage with it), so a change applies on the next start.
            item("kv_impl") {
                // The setting stores the literal string; any value other than "mmkv" gets the
                // sqlite label.
                ListRow(prefs.kvImpl, listOf("sqlite", "mmkv"), R.string.pref_kv_impl) {
                    stringResource(if (it == "mmkv") R.string.conf_kv_impl_mmkv else R.string.conf_kv_impl_sqlite)
                }
            }
        }
    }
}

/**
 * Shows the chosen config folder and opens the system folder picker on tap. Choosing a folder
 * keeps read access to it, stores its URI and imports its configs at once. The clear button only
 * forgets the folder, leaving the imported texts and files in place.
 */
@Composable
private fun ConfigFolderRow(prefs: AdvancedPreferences) {
    val context = LocalContext.current
    // The summary and the clear button both follow this state, so both disappear once the URI is
    // set to blank.
    val folder by prefs.mpvConfStorageUri.collectAsState()
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // A persistable grant keeps read access to the tree after the app restarts; without it the
        // stored URI could no longer be opened later.
        context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        prefs.mpvConfStorageUri.set(uri.toString())
        // Runs straight after the URI is stored, reading both files inside the picker callback.
        importConfigs(context, uri.toString(), prefs)
    }
    Preference(
        title = { Text(stringResource(R.string.pref_advanced_mpv_conf_storage_location)) },
        summary = if (folder.isBlank()) null else { { Text(getSimplifiedPathFromUri(folder)) } },
        onClick = { pick.launch(null) },
        widgetContainer = {
            if (folder.isNotBlank()) {
                IconButton(onClick = { prefs.mpvConfStorageUri.set("") }) { Icon(Icons.Default.Clear, contentDescription = null) }
            }
        },
    )
}

/** A row that clears something off the main thread and says so when done. */
@Composable
private fun ClearRow(title: String, summary: String?, done: String, clear: suspend () -> Unit) {
    val context = LocalContext.current
    // The scope is tied to this row's composition, so leaving the screen cancels a running clear
    // and its toast may never appear.
    val scope = rememberCoroutineScope()
    Preference(
        title = { Text(title) },
        summary = summary?.let { { Text(it) } },
        onClick = {
            scope.launch {
                // The toast runs only after clear returns, back on the scope's main-thread
                // dispatcher, and is skipped if clear throws.
                withContext(Dispatchers.IO) { clear() }
                Toast.makeText(context, done, Toast.LENGTH_SHORT).show()
            }
        },
    )
}

/** Clears the saved positions and the recently played list, once confirmed. */
@Composable
private fun ClearPlaybackHistoryRow() {
    val context = LocalContext.current
    val database = koinInject<iPlayDatabase>()
    val scope = rememberCoroutineScope()
    // Plain remember keeps the dialog flag across recompositions but not across configuration
    // changes.
    var confirming by remember { mutableStateOf(false) }
    Preference(
        title = { Text(stringResource(R.string.pref_advanced_clear_playback_history)) },
        onClick = { confirming = true },
    )
    // The dialog exists only while confirming is true; OK, Cancel and dismissing it all reset the
    // flag.
    if (confirming) {
        AlertDialog(
            onDismissRequest = { confirming = false },
            title = { Text(stringResource(R.string.pref_advanced_clear_playback_history_confirm_title)) },
            text = { Text(stringResource(R.string.pref_advanced_clear_playback_history_confirm_subtitle)) },
            confirmButton = {
                TextButton(onClick = {
                    confirming = false
                    scope.launch {
                        // Both DAO calls run in sequence on IO; if the first throws, the second is
                        // skipped and no toast is shown.
                        withContext(Dispatchers.IO) {
                            database.videoDataDao().clearAllPlaybackStates()
                            database.recentlyPlayedDao().deleteAll()
                        }
                        Toast.makeText(context, R.string.pref_advanced_cleared_playback_history, Toast.LENGTH_SHORT).show()
                    }
                }) { Text(stringResource(R.string.generic_ok)) }
            },
            dismissButton = { TextButton(onClick = { confirming = false }) { Text(stringResource(R.string.generic_cancel)) } },
        )
    }
}

/** Shares what the system log holds for this app as text. */
private fun shareLogs(context: Context) {
    // A plain thread is used because exec and reading its output block; the chooser is then
    // started from the main looper.
    Thread {
        val log = runCatching {
            // -d dumps the current buffer and exits instead of following it, so readText reaches
            // end of stream; --pid limits the output to this process.
            Runtime.getRuntime().exec(arrayOf("logcat", "-d", "--pid=${android.os.Process.myPid()}"))
                .inputStream.bufferedReader().use { it.readText() }
        }.getOrElse { it.toString() }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, log)
        Handler(Looper.getMainLooper()).post {
            // NEW_TASK lets startActivity work from a non-Activity context; a null chooser title
            // uses the system default.
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }.start()
}
