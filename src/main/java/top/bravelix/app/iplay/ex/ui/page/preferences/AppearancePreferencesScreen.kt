package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.ui.theme.BackdropMode
import top.bravelix.app.iplay.ex.ui.theme.DarkMode

@Serializable
object AppearancePreferencesScreen : Screen {
    @Composable
    override fun Content() {
        val prefs = koinInject<AppearancePreferences>()
        PreferencesPage(R.string.setting_item_theme) {
            preferenceCategory("theme", title = { Text(stringResource(R.string.pref_appearance_category_theme)) })
            item("dark_mode") {
                ListRow(prefs.darkMode, DarkMode.entries, R.string.theme_dark_mode) {
                    when (it) {
                        DarkMode.Dark -> stringResource(R.string.pref_appearance_darkmode_dark)
                        DarkMode.Light -> stringResource(R.string.pref_appearance_darkmode_light)
                        DarkMode.System -> stringResource(R.string.pref_appearance_darkmode_system)
                    }
                }
            }
            item("tag_color") { SwitchRow(prefs.randomTagColor, R.string.tag_color, R.string.tag_color_desc) }
            item("artwork_card_colors") {
                SwitchRow(
                    prefs.artworkCardColors,
                    R.string.pref_appearance_artwork_card_colors_title,
                    R.string.pref_appearance_artwork_card_colors_summary
                )
            }
            preferenceCategory("backdrop", title = { Text(stringResource(R.string.pref_appearance_category_backdrop)) })
            item("backdrop_mode") {
                ListRow(prefs.backdropMode, BackdropMode.entries, R.string.pref_appearance_category_backdrop) { it.name }
            }
            preferenceCategory("file_browser", title = { Text(stringResource(R.string.pref_appearance_category_file_browser)) })
            item("show_hidden_files") {
                SwitchRow(
                    prefs.showHiddenFiles,
                    R.string.pref_appearance_show_hidden_files_title,
                    R.string.pref_appearance_show_hidden_files_summary
                )
            }
            item("show_unplayed_old_video_label") {
                SwitchRow(
                    prefs.showUnplayedOldVideoLabel,
                    R.string.pref_appearance_show_unplayed_old_video_label_title,
                    R.string.pref_appearance_show_unplayed_old_video_label_summary
                )
            }
            item("unplayed_old_video_days") {
                TextRow(prefs.unplayedOldVideoDays, R.string.pref_appearance_unplayed_old_video_days_title) {
                    it.trim().toIntOrNull()?.takeIf { days -> days > 0 }
                }
            }
        }
    }
}
