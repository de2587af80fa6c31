/*
 * Builds the About page: a row with the app name and version, an update check row, and a row of
 * two buttons. The update address comes from the advanced preferences as live state. Both the
 * update check and the external link need that address to be non-blank and an Activity to be
 * present; without either they are shown disabled.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.Preference
import me.zhanghai.compose.preference.preference
import org.koin.compose.koinInject
import top.bravelix.app.iplay.BuildConfig
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import top.bravelix.app.iplay.ex.update.UpdateManagerImpl

@Serializable
object AboutScreen : Screen {
    @Composable
    override fun Content() {
        val backStack = LocalBackStack.current
        // LocalActivity can yield null when the content is not hosted in an Activity, hence the
        // null checks below.
        val activity = LocalActivity.current
        val updateUrl by koinInject<AdvancedPreferences>().updateUrl.collectAsState()
        PreferencesPage(R.string.setting_item_about) {
            // The summary reads as the version label, then the version name, then the build code
            // in brackets, all taken from BuildConfig at build time.
            preference(
                key = "version",
                title = { Text(stringResource(R.string.app_name)) },
                summary = { Text("${stringResource(R.string.version)} ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})") },
            )
            // A blank address shows "-" as the summary and disables the row.
            item("check_update") {
                // A check from here runs whatever the auto-upgrade setting says.
                Preference(
                    title = { Text(stringResource(R.string.check_update)) },
                    summary = { Text(updateUrl.ifBlank { "-" }) },
                    enabled = activity != null && updateUrl.isNotBlank(),
                    onClick = { activity?.let { UpdateManagerImpl().checkForUpdate(it, true) } },
                )
            }
            item("links") {
                Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The libraries button only pushes LibrariesScreen onto the back stack and
                    // needs no Activity.
                    Button(onClick = { backStack.add(LibrariesScreen) }) {
                        Text(
                            stringResource(R.string.pref_about_oss_libraries),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    // The releases are published where the update address points.
                    OutlinedButton(
                        enabled = activity != null && updateUrl.isNotBlank(),
                        onClick = { activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))) },
                    ) {
                        // The label is fixed text. The button opens whatever updateUrl holds
                        // through an ACTION_VIEW intent, which the system routes to a matching
                        // app.
                        Text("GitHub", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
        }
    }
}
