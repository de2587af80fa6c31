/*
 * Shows a titled panel with back and close buttons above two delay cards, one for subtitles and
 * one for audio. Each card gets three lambdas: one reads the player property as a string of
 * seconds, one writes a millisecond value as seconds, and one stores it as the default in the
 * matching preferences. The card keeps only milliseconds, and every seconds conversion happens at
 * these call sites. When viewModel.player is null, reads give null and writes do nothing.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.panels.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.microsoft.fluent.mobile.icons.R as FluentR
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.AudioPreferences
import top.bravelix.app.iplay.ex.preferences.SubtitlesPreferences
import top.bravelix.app.iplay.ex.ui.player.PlayerViewModel
import top.bravelix.app.iplay.ex.ui.utils.getVector

/** The delay cards (subtitle and audio), each read from the kernel and set on it in 100 ms steps. */
@Composable
fun MultiCardPanel(
    viewModel: PlayerViewModel,
    onBack: () -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val subtitlesPreferences = koinInject<SubtitlesPreferences>()
    val audioPreferences = koinInject<AudioPreferences>()
    Surface(modifier = modifier.padding(8.dp), shape = MaterialTheme.shapes.large) {
        Column(Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(getVector(FluentR.drawable.ic_fluent_arrow_left_24_filled), contentDescription = null) }
                Text(stringResource(R.string.player_sheets_more_title), modifier = Modifier.weight(1f))
                IconButton(onClick = onDismissRequest) { Icon(Icons.Default.Close, contentDescription = null) }
            }
            // The write lambda divides by 1000.0, so 350 ms is sent as 0.35. With no player, read
            // returns null, which the card shows as 0 ms.
            DelayCard(
                title = stringResource(R.string.player_sheets_sub_delay_card_title),
                read = { viewModel.player?.property("sub-delay") },
                write = { viewModel.player?.setSubtitleDelay(it / 1000.0) },
                makeDefault = { subtitlesPreferences.defaultSubDelay.set(it) },
            )
            DelayCard(
                title = stringResource(R.string.player_sheets_audio_delay_card_title),
                read = { viewModel.player?.property("audio-delay") },
                write = { viewModel.player?.setAudioDelay(it / 1000.0) },
                makeDefault = { audioPreferences.defaultAudioDelay.set(it) },
            )
        }
    }
}

@Composable
private fun DelayCard(title: String, read: () -> String?, write: (Int) -> Unit, makeDefault: (Int) -> Unit) {
    // This is seeded once from the player: the string is parsed as seconds and scaled, so "0.25"
    // gives 250, and a null or unparsable value gives 0. It is remembered without a key, so it is
    // not read again when the delay changes elsewhere.
    var millis by remember { mutableIntStateOf(((read()?.toDoubleOrNull() ?: 0.0) * 1000).toInt()) }
    // This writes the shifted value and then reads the property back instead of trusting the sum,
    // so the number shown is what the player holds. For example, at 250 ms a +100 tap writes 350
    // (0.35 s) and reads back 350. toInt truncates toward zero, so a readback of 0.2999 s shows
    // 299.
    val change = { by: Int ->
        write(millis + by)
        millis = ((read()?.toDoubleOrNull() ?: 0.0) * 1000).toInt()
    }
    Card(Modifier.padding(vertical = 4.dp)) {
        Column(Modifier.padding(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = { change(-100) }) { Text("-100") }
                Text("$millis ms", modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
                OutlinedButton(onClick = { change(100) }) { Text("+100") }
            }
            // This saves the value currently shown, which is the last value read back from the
            // player.
            TextButton(onClick = { makeDefault(millis) }) { Text(stringResource(R.string.player_sheets_delay_set_as_default)) }
        }
    }
}
