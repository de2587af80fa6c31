package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.preferences.SubtitlesPreferences

@Serializable
object SubtitlesPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        val prefs = koinInject<SubtitlesPreferences>()
        PreferencesPage(R.string.pref_subtitles) {
            preferenceCategory("general", title = { Text(stringResource(R.string.general)) })
            item("preferred_languages") { TextRow(prefs.preferredLanguages, R.string.pref_preferred_languages) { it.trim() } }
            item("font") { TextRow(prefs.font, R.string.player_sheets_sub_typography_font) { it.trim() } }
        }
    }
}
