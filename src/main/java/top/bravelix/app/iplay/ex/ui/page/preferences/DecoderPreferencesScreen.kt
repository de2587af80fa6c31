/*
 * Shows four decoder settings, with each row bound to one DecoderPreferences field through the
 * shared row helpers.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.preferences.DecoderPreferences
import top.bravelix.app.iplay.ex.ui.player.Debanding

@Serializable
object DecoderPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        val prefs = koinInject<DecoderPreferences>()
        PreferencesPage(R.string.pref_decoder) {
            // The hardware decoding row passes only a title, with no summary resource.
            item("try_hw_decoding") { SwitchRow(prefs.tryHWDecoding, R.string.pref_decoder_try_hw_dec_title) }
            item("gpu_next") { SwitchRow(prefs.gpuNext, R.string.pref_decoder_gpu_next_title, R.string.pref_decoder_gpu_next_summary) }
            // Debanding choices are labelled by their enum names, not by string resources.
            item("debanding") { ListRow(prefs.debanding, Debanding.entries, R.string.pref_decoder_debanding_title) { it.name } }
            item("yuv420p") { SwitchRow(prefs.useYUV420P, R.string.pref_decoder_yuv420p_title, R.string.pref_decoder_yuv420p_summary) }
        }
    }
}
