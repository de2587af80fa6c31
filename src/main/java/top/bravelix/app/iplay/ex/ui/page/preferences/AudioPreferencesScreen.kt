/*
 * Lists the audio settings, with each row bound to one AudioPreferences field through the shared
 * row helpers. A private extension maps each AudioChannels entry to its label resource for the
 * channels list. Both text rows trim input in their parsers.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextField
import androidx.compose.ui.Modifier
import top.bravelix.app.iplay.ex.preferences.AudioChannels
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.preferences.AudioPreferences

/**
 * The when is exhaustive, so a new AudioChannels entry must get a label here before the code
 * compiles.
 */
private val AudioChannels.titleRes: Int
    get() = when (this) {
        AudioChannels.Auto -> R.string.pref_audio_channels_auto
        AudioChannels.AutoSafe -> R.string.pref_audio_channels_auto_safe
        AudioChannels.Mono -> R.string.pref_audio_channels_mono
        AudioChannels.Stereo -> R.string.pref_audio_channels_stereo
        AudioChannels.ReverseStereo -> R.string.pref_audio_channels_stereo_reversed
    }

@Serializable
object AudioPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        val prefs = koinInject<AudioPreferences>()
        PreferencesPage(R.string.setting_item_audio) {
            item("preferred_languages") {
                // This TextRow gets a custom editor: a hint above a full-width text field, with
                // the editor's third argument ignored. The parser only trims, so any text is
                // accepted.
                TextRow(prefs.preferredLanguages, R.string.pref_preferred_languages, { value, onValueChange, _ ->
                    Column {
                        Text(stringResource(R.string.pref_audio_preferred_language))
                        TextField(value = value, onValueChange = onValueChange, modifier = Modifier.fillMaxWidth())
                    }
                }) { it.trim() }
            }
            item("pitch_correction") {
                SwitchRow(prefs.audioPitchCorrection, R.string.pref_audio_pitch_correction_title, R.string.pref_audio_pitch_correction_summary)
            }
            item("channels") {
                ListRow(prefs.audioChannels, AudioChannels.entries, R.string.pref_audio_channels) { stringResource(it.titleRes) }
            }
            item("volume_boost_cap") {
                // The cap must parse to a non-negative Int: "0" and " 200 " are kept, while "-5"
                // or "1.5" give null.
                TextRow(prefs.volumeBoostCap, R.string.pref_audio_volume_boost_cap) { it.trim().toIntOrNull()?.takeIf { cap -> cap >= 0 } }
            }
        }
    }
}
