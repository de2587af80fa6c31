package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.ex.cast.dlna.DlnaPlaybackLinkMode
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import me.zhanghai.compose.preference.Preference
import top.bravelix.app.iplay.ex.cast.dlna.DlnaPlaybackManager
import kotlinx.serialization.Serializable
import me.zhanghai.compose.preference.preferenceCategory
import org.koin.compose.koinInject
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences

val PlayerKernelType.title: String
    @Composable
    get() = when (this) {
        PlayerKernelType.MPV -> stringResource(R.string.player_mpv)
        PlayerKernelType.VLC -> stringResource(R.string.player_vlc)
        PlayerKernelType.EXO -> stringResource(R.string.player_exo)
    }

private val DlnaPlaybackLinkMode.titleRes: Int
    get() = when (this) {
        DlnaPlaybackLinkMode.Proxy -> R.string.pref_nearby_playback_link_mode_proxy
        DlnaPlaybackLinkMode.Direct -> R.string.pref_nearby_playback_link_mode_direct
    }

@Serializable
object PlayerPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        val prefs = koinInject<PlayerPreferences>()
        PreferencesPage(R.string.setting_item_video) {
            item("player_kernel") { ListRow(prefs.playerKernel, PlayerKernelType.entries, R.string.select_player_kernel) { it.title } }
            preferenceCategory("seeking", title = { Text(stringResource(R.string.pref_player_seeking_title)) })
            item("precise_seeking") { SwitchRow(prefs.usePreciseSeeking, R.string.pref_player_use_precise_seeking) }
            preferenceCategory("nearby_playback", title = { Text(stringResource(R.string.pref_nearby_playback_title)) })
            item("play_nearby_first") {
                SwitchRow(prefs.playNearbyFirst, R.string.pref_nearby_playback_play_first_title, R.string.pref_nearby_playback_play_first_summary)
            }
            item("dlna_link_mode") {
                ListRow(prefs.dlnaPlaybackLinkMode, DlnaPlaybackLinkMode.entries, R.string.pref_nearby_playback_link_mode_title) {
                    stringResource(it.titleRes)
                }
            }
            item("nearby_devices") { NearbyDevicesRow() }
            item("dlna_ssdp_address") { TextRow(prefs.dlnaSsdpAddress, R.string.pref_nearby_ssdp_address) { it.trim().ifBlank { null } } }
            item("dlna_ssdp_port") { TextRow(prefs.dlnaSsdpPort, R.string.pref_nearby_ssdp_port) { it.trim().toIntOrNull()?.takeIf { p -> p in 1..65535 } } }
            item("dlna_ssdp_interface") { TextRow(prefs.dlnaSsdpInterface, R.string.pref_nearby_ssdp_interface) { it.trim() } }
        }
    }
}

/** The renderers found so far; a tap scans again. */
@Composable
private fun NearbyDevicesRow(scan: DlnaScanAction = koinInject(), manager: DlnaPlaybackManager = koinInject()) {
    val scanning by manager.isScanning.collectAsState()
    val devices by manager.devices.collectAsState()
    val scope = rememberCoroutineScope()
    Preference(
        title = { Text(stringResource(R.string.pref_nearby_devices_dlna)) },
        summary = {
            Text(
                when {
                    scanning -> stringResource(R.string.pref_nearby_devices_scanning)
                    devices.isEmpty() -> stringResource(R.string.pref_nearby_devices_summary)
                    else -> devices.joinToString { it.friendlyName }
                }
            )
        },
        widgetContainer = { Text(stringResource(R.string.pref_nearby_devices_scan)) },
        onClick = { if (!scanning) scope.launch { scan(scope) } },
    )
}
