/*
 * Lays out the appearance settings in three groups (theme, backdrop and file browser), with each
 * row bound to one field of AppearancePreferences. Most rows go through the shared SwitchRow,
 * ListRow and TextRow helpers. These take the preference itself, plus the choices and a label for
 * lists, or a parser for text. Only the Material You row is built by hand, because its shown value
 * and enabled state depend on the Android version as well as on the stored setting.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import android.os.Build
import androidx.compose.runtime.getValue
import me.zhanghai.compose.preference.SwitchPreference
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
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
            // Category headers are plain items in the same list; the rows after a header belong to
            // it until the next header.
            preferenceCategory("theme", title = { Text(stringResource(R.string.pref_appearance_category_theme)) })
            item("dark_mode") {
                // The when must name every DarkMode entry because its value is the label; adding
                // an entry without a label stops the build here.
                ListRow(prefs.darkMode, DarkMode.entries, R.string.theme_dark_mode) {
                    when (it) {
                        DarkMode.Dark -> stringResource(R.string.pref_appearance_darkmode_dark)
                        DarkMode.Light -> stringResource(R.string.pref_appearance_darkmode_light)
                        DarkMode.System -> stringResource(R.string.pref_appearance_darkmode_system)
                    }
                }
            }
            item("amoled_mode") {
                SwitchRow(prefs.amoledMode, R.string.pref_appearance_amoled_mode_title, R.string.pref_appearance_amoled_mode_summary)
            }
            item("material_you") {
                // Wallpaper colours exist from Android 12 on; below that the row says so and stays off.
                val available = Build.VERSION.SDK_INT >= 31
                // Showing materialYou && available leaves the stored flag untouched. A stored true
                // on an older device still reads as off here, and the row is disabled, so it
                // cannot be changed.
                val materialYou by prefs.materialYou.collectAsState()
                SwitchPreference(
                    value = materialYou && available,
                    onValueChange = prefs.materialYou::set,
                    title = { Text(stringResource(R.string.pref_appearance_material_you_title)) },
                    enabled = available,
                    summary = {
                        Text(stringResource(if (available) R.string.pref_appearance_material_you_summary else R.string.pref_appearance_material_you_summary_disabled))
                    },
                )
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
                // Backdrop choices are labelled by their raw enum names, not by string resources,
                // so they are not translated.
                ListRow(prefs.backdropMode, BackdropMode.entries, R.string.pref_appearance_category_backdrop) { it.name }
            }
            item("unlimited_name_lines") {
                SwitchRow(prefs.unlimitedNameLines, R.string.pref_appearance_unlimited_name_lines_title, R.string.pref_appearance_unlimited_name_lines_summary)
            }
            item("hide_player_buttons_background") {
                SwitchRow(
                    prefs.hidePlayerButtonsBackground,
                    R.string.pref_appearance_hide_player_buttons_background_title,
                    R.string.pref_appearance_hide_player_buttons_background_summary
                )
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
                // Input is trimmed and must parse to a positive Int: " 14 " gives 14, while "0",
                // "-3" or "two" give null.
                TextRow(prefs.unplayedOldVideoDays, R.string.pref_appearance_unplayed_old_video_days_title) {
                    it.trim().toIntOrNull()?.takeIf { days -> days > 0 }
                }
            }
        }
    }
}
