package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.preferences.AudioPreferences

@Serializable
object AudioPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        val prefs = koinInject<AudioPreferences>()
        PreferencesPage(R.string.setting_item_audio) {
            item("preferred_languages") { TextRow(prefs.preferredLanguages, R.string.pref_preferred_languages) { it.trim() } }
            item("pitch_correction") {
                SwitchRow(prefs.audioPitchCorrection, R.string.pref_audio_pitch_correction_title, R.string.pref_audio_pitch_correction_summary)
            }
            item("volume_boost_cap") {
                TextRow(prefs.volumeBoostCap, R.string.pref_audio_volume_boost_cap) { it.trim().toIntOrNull()?.takeIf { cap -> cap >= 0 } }
            }
        }
    }
}
