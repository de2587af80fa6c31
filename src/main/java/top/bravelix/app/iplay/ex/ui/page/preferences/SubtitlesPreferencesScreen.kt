/*
 * Builds the subtitle settings page and keeps a private copy of user-chosen font files. Picking a
 * folder takes a persistable read grant on its tree URI, stores the URI string in fontsFolder, and
 * copies .ttf, .otf and .ttc files into filesDir/fonts on the IO dispatcher. The refresh button
 * copies again from the stored folder. The font row lists the files in that fonts folder and
 * stores the chosen name without its extension. Clearing the folder blanks the stored URI and
 * leaves the fonts folder as it is.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.Preference
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.SubtitlesPreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import java.io.File

/** The folder the player takes subtitle fonts from (its sub-fonts-dir). */
internal fun fontsDir(context: Context) = File(context.filesDir, "fonts")

/** Copies the font files of the chosen folder into the player's fonts folder; answers how many. */
internal fun copyFonts(context: Context, folder: String): Int {
    // A blank folder means none has been chosen, so nothing is read and the count is 0.
    if (folder.isBlank()) return 0
    // mkdirs creates filesDir/fonts on first use and does nothing when it already exists.
    val dir = fontsDir(context).apply { mkdirs() }
    // fromTreeUri gives null when the tree cannot be opened, and orEmpty turns that into no files.
    // The filter lowercases the extension, so "Font.TTF" passes. A name with no dot is compared
    // whole, because substringAfterLast then returns the full name.
    val files = DocumentFile.fromTreeUri(context, Uri.parse(folder))?.listFiles().orEmpty()
        .filter { it.isFile && it.name?.substringAfterLast('.')?.lowercase() in setOf("ttf", "otf", "ttc") }
    // Each file is copied under its own name, and opening a FileOutputStream truncates any
    // existing file of that name. The returned count is the number of matching files found, taken
    // from the list rather than from successful copies.
    files.forEach { font ->
        context.contentResolver.openInputStream(font.uri)?.use { input ->
            File(dir, font.name!!).outputStream().use { input.copyTo(it) }
        }
    }
    return files.size
}

@Serializable
object SubtitlesPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        // Each row binds to one SubtitlesPreferences entry; the two custom rows at the end collect
        // their own state.
        val prefs = koinInject<SubtitlesPreferences>()
        PreferencesPage(R.string.pref_subtitles) {
            preferenceCategory("general", title = {
                Text(stringResource(R.string.general), style = MaterialTheme.typography.titleMedium)
            })
            item("preferred_languages") {
                // The custom dialog field has a hint line above it. The trailing lambda trims the
                // input and never returns null, so every entry is stored.
                TextRow(prefs.preferredLanguages, R.string.pref_preferred_languages, { value, onValueChange, _ ->
                    Column {
                        Text(stringResource(R.string.enter_language_codes))
                        TextField(
                            value = value,
                            onValueChange = onValueChange,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(stringResource(R.string.language_codes_placeholder)) },
                        )
                    }
                }) { it.trim() }
            }
            // The summary resource is passed as the second Int, so the String overload receives it
            // already resolved.
            item("autoload") { SwitchRow(prefs.autoload, R.string.pref_subtitles_autoload_title, R.string.pref_subtitles_autoload_summary) }
            item("subdl_api_key") {
                // This follows the languages row pattern but uses a single-line field; the key is
                // stored trimmed.
                TextRow(prefs.subdlApiKey, "Subdl API Key", { value, onValueChange, _ ->
                    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        Text(
                            text = "Get your free API key from subdl",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        TextField(
                            value = value,
                            onValueChange = onValueChange,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Enter API key") },
                            singleLine = true,
                        )
                    }
                }) { it.trim() }
            }
            item("fonts_dir") { FontsFolderRow(prefs) }
            item("font") { FontRow(prefs) }
        }
    }
}

@Composable
private fun FontsFolderRow(prefs: SubtitlesPreferences) {
    val context = LocalContext.current
    val folder by prefs.fontsFolder.collectAsState()
    val scope = rememberCoroutineScope()
    // OpenDocumentTree returns null when the picker is cancelled, which leaves the setting
    // untouched. The persistable grant keeps read access to the tree across restarts, so Refresh
    // can still read it later.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        prefs.fontsFolder.set(uri.toString())
        // Copying runs on the IO dispatcher in this composition's scope, so it is cancelled if the
        // row leaves composition. The returned count is not used.
        scope.launch(Dispatchers.IO) { copyFonts(context, uri.toString()) }
    }
    // Tapping the row opens the tree picker with no starting folder, since launch gets null. The
    // summary slot is dropped entirely while no folder is stored.
    Preference(
        title = { Text(stringResource(R.string.pref_subtitles_fonts_dir)) },
        summary = if (folder.isBlank()) null else { { Text(getSimplifiedPathFromUri(folder)) } },
        onClick = { pick.launch(null) },
        widgetContainer = {
            Row {
                // Refresh copies again from the stored folder; with a blank folder, copyFonts
                // returns at once.
                IconButton(onClick = { scope.launch(Dispatchers.IO) { copyFonts(context, folder) } }) {
                    Icon(Icons.Default.Refresh, stringResource(R.string.reload_fonts), tint = MaterialTheme.colorScheme.primary)
                }
                if (folder.isNotBlank()) {
                    // Clearing writes a blank string, which hides this button and the summary on
                    // the next composition.
                    IconButton(onClick = { prefs.fontsFolder.set("") }) {
                        Icon(Icons.Default.Clear, stringResource(R.string.clear_font_directory), tint = MaterialTheme.colorScheme.tertiary)
                    }
                }
            }
        },
    )
}

/** The subtitle font, chosen from the fonts copied in; none chosen means the player's default. */
@Composable
private fun FontRow(prefs: SubtitlesPreferences) {
    val context = LocalContext.current
    val font by prefs.font.collectAsState()
    // This is plain remember rather than saved state, so a configuration change closes the dialog.
    var choosing by remember { mutableStateOf(false) }
    // A blank font shows "sans-serif" as its summary. The clear button appears only once a font is
    // set, and it writes a blank string back.
    Preference(
        title = { Text(stringResource(R.string.player_sheets_sub_typography_font)) },
        summary = { Text(font.ifBlank { "sans-serif" }) },
        onClick = { choosing = true },
        widgetContainer = {
            if (font.isNotBlank()) {
                IconButton(onClick = { prefs.font.set("") }) {
                    Icon(Icons.Default.Clear, stringResource(R.string.reset_to_default_font), tint = MaterialTheme.colorScheme.tertiary)
                }
            }
        },
    )
    if (choosing) {
        // The folder is read from disk when the dialog composes, and listFiles giving null for a
        // missing folder becomes an empty list. Names drop their extension, so "Foo.ttf" is stored
        // as "Foo". sorted uses case-sensitive order, so "Zed" comes before "abc".
        val fonts = fontsDir(context).listFiles().orEmpty().map { it.nameWithoutExtension }.sorted()
        AlertDialog(
            onDismissRequest = { choosing = false },
            title = { Text(stringResource(R.string.player_sheets_sub_typography_font)) },
            text = {
                Column {
                    // Tapping a name stores it and closes the dialog; there is no confirm button,
                    // only Cancel.
                    fonts.forEach { name ->
                        Text(
                            name,
                            modifier = Modifier.fillMaxWidth().clickable { prefs.font.set(name); choosing = false }.padding(12.dp),
                        )
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { choosing = false }) { Text(stringResource(R.string.generic_cancel)) } },
        )
    }
}
