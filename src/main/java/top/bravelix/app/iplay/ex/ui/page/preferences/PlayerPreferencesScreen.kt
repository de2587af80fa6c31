/*
 * Builds the player settings page from PlayerPreferences injected by Koin, as one keyed row per
 * setting, with category headers for nearby playback, seeking, gestures, controls and display. The
 * kernel and speed rows come first and sit under no header. Each list row gets a preference, its
 * allowed values and a lambda that turns one value into a label. Each text row gets a lambda that
 * turns typed text into the value. Enum labels come from the title and titleRes extensions at the
 * top. The nearby devices row is its own composable: it reads DlnaPlaybackManager state flows and
 * starts scans through DlnaScanAction.
 */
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
import top.bravelix.app.iplay.ex.preferences.PlayerOrientation
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.remember

val PlayerKernelType.title: String
    @Composable
    get() = when (this) {
        PlayerKernelType.MPV -> stringResource(R.string.player_mpv)
        PlayerKernelType.VLC -> stringResource(R.string.player_vlc)
        PlayerKernelType.EXO -> stringResource(R.string.player_exo)
    }

/**
 * Returns a string resource id rather than text, so this getter needs no composition. The caller's
 * label lambda resolves the id with stringResource. The when covers every mode, so a new mode
 * needs a label here before it compiles.
 */
private val DlnaPlaybackLinkMode.titleRes: Int
    get() = when (this) {
        DlnaPlaybackLinkMode.Proxy -> R.string.pref_nearby_playback_link_mode_proxy
        DlnaPlaybackLinkMode.Direct -> R.string.pref_nearby_playback_link_mode_direct
    }

/**
 * Maps every orientation to its label resource id. As with the link mode mapping, the id is
 * resolved to text by the label lambda during composition.
 */
private val PlayerOrientation.titleRes: Int
    get() = when (this) {
        PlayerOrientation.Free -> R.string.pref_player_orientation_free
        PlayerOrientation.Video -> R.string.pref_player_orientation_video
        PlayerOrientation.Portrait -> R.string.pref_player_orientation_portrait
        PlayerOrientation.ReversePortrait -> R.string.pref_player_orientation_reverse_portrait
        PlayerOrientation.SensorPortrait -> R.string.pref_player_orientation_sensor_portrait
        PlayerOrientation.Landscape -> R.string.pref_player_orientation_landscape
        PlayerOrientation.ReverseLandscape -> R.string.pref_player_orientation_reverse_landscape
        PlayerOrientation.SensorLandscape -> R.string.pref_player_orientation_sensor_landscape
    }

/**
 * Choices for the default playback speed. The label lambda prints Float.toString, so 1f shows as
 * 1.0x and 0.75f as 0.75x.
 */
private val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f, 3f)

@Serializable
object PlayerPreferencesScreen : Screen {
    @Composable
    override fun Content() {
        // Resolved from Koin on each composition of Content. Every row below is bound to a
        // property of this one instance.
        val prefs = koinInject<PlayerPreferences>()
        // The block adds rows with item and preferenceCategory, which are LazyListScope functions.
        // Each key string must therefore be distinct within this list, as Compose requires for
        // lazy list keys.
        PreferencesPage(R.string.setting_item_video) {
            // Offers every PlayerKernelType entry, labelled through the title extension above.
            item("player_kernel") { ListRow(prefs.playerKernel, PlayerKernelType.entries, R.string.select_player_kernel) { it.title } }
            item("default_speed") { ListRow(prefs.defaultSpeed, speeds, R.string.player_speed) { "${it}x" } }
            // Header row. The rows after it, up to the next preferenceCategory, make up the nearby
            // playback group.
            preferenceCategory("nearby_playback", title = { Text(stringResource(R.string.pref_nearby_playback_title)) })
            item("play_nearby_first") {
                SwitchRow(prefs.playNearbyFirst, R.string.pref_nearby_playback_play_first_title, R.string.pref_nearby_playback_play_first_summary)
            }
            item("dlna_link_mode") {
                ListRow(prefs.dlnaPlaybackLinkMode, DlnaPlaybackLinkMode.entries, R.string.pref_nearby_playback_link_mode_title) {
                    stringResource(it.titleRes)
                }
            }
            item("nearby_devices") { NearbyDevices() }
            // Typed text is trimmed, and blank input becomes null. So input of only spaces gives
            // null, not an empty address.
            item("dlna_ssdp_address") { TextRow(prefs.dlnaSsdpAddress, R.string.pref_nearby_ssdp_address) { it.trim().ifBlank { null } } }
            // Accepts only a whole number from 1 to 65535 after trimming. For example, " 1900 "
            // gives 1900, while "0", "70000" or "abc" give null.
            item("dlna_ssdp_port") { TextRow(prefs.dlnaSsdpPort, R.string.pref_nearby_ssdp_port) { it.trim().toIntOrNull()?.takeIf { p -> p in 1..65535 } } }
            // The text is only trimmed. Unlike the address row, an empty entry stays an empty
            // string rather than becoming null.
            item("dlna_ssdp_interface") { TextRow(prefs.dlnaSsdpInterface, R.string.pref_nearby_ssdp_interface) { it.trim() } }
            item("orientation") {
                ListRow(prefs.orientation, PlayerOrientation.entries, R.string.pref_player_orientation) { stringResource(it.titleRes) }
            }
            item("save_position") { SwitchRow(prefs.savePositionOnQuit, R.string.pref_player_save_position_on_quit) }
            item("close_after_eof") { SwitchRow(prefs.closeAfterEof, R.string.pref_player_close_after_eof) }
            item("playlist_mode") { SwitchRow(prefs.playlistMode, "Playlist Mode") }
            item("remember_brightness") { SwitchRow(prefs.rememberBrightness, R.string.pref_player_remember_brightness) }
            preferenceCategory("seeking", title = { Text(stringResource(R.string.pref_player_seeking_title)) })
            item("seek_gesture") { SwitchRow(prefs.horizontalSeekGesture, R.string.pref_player_gestures_seek) }
            item("seekbar_when_seeking") { SwitchRow(prefs.showSeekBarWhenSeeking, R.string.pref_player_show_seekbar_when_seeking) }
            item("double_tap_ovals") { SwitchRow(prefs.showDoubleTapOvals, R.string.show_splash_ovals_on_double_tap_to_seek) }
            item("seek_time") { SwitchRow(prefs.showSeekTimeWhileSeeking, R.string.show_time_on_double_tap_to_seek) }
            item("precise_seeking") { SwitchRow(prefs.usePreciseSeeking, R.string.pref_player_use_precise_seeking) }
            item("wavy_seekbar") {
                SwitchRow(prefs.useWavySeekbar, "Use wavy seekbar", "Disable to show a normal seekbar instead of the animated wavy seekbar")
            }
            preferenceCategory("gestures", title = { Text(stringResource(R.string.pref_player_gestures)) })
            item("brightness_gesture") { SwitchRow(prefs.brightnessGesture, R.string.pref_player_gestures_brightness) }
            item("volume_gesture") { SwitchRow(prefs.volumeGesture, R.string.pref_player_gestures_volume) }
            item("pinch_to_zoom") { SwitchRow(prefs.pinchToZoomGesture, R.string.pref_player_gestures_pinch_to_zoom) }
            item("hold_for_speed") {
                // Zero stands for the gesture being off and is labelled with the none string. The
                // other values print as Float text, so 2f shows as 2.0x.
                ListRow(prefs.holdForMultipleSpeed, listOf(0f, 1.5f, 2f, 2.5f, 3f), R.string.pref_player_gestures_hold_for_multiple_speed) {
                    if (it == 0f) stringResource(R.string.pref_gesture_double_tap_none) else "${it}x"
                }
            }
            preferenceCategory("controls", title = { Text(stringResource(R.string.pref_player_controls)) })
            item("gestures_in_panels") { SwitchRow(prefs.allowGesturesInPanels, R.string.pref_player_controls_allow_gestures_in_panels) }
            item("volume_percentage") { SwitchRow(prefs.displayVolumeAsPercentage, R.string.pref_player_controls_display_volume_as_percentage) }
            item("swap_sliders") { SwitchRow(prefs.swapVolumeAndBrightness, R.string.swap_the_volume_and_brightness_slider) }
            item("loading_circle") { SwitchRow(prefs.showLoadingCircle, R.string.pref_player_controls_show_loading_circle) }
            preferenceCategory("display", title = { Text(stringResource(R.string.pref_player_display)) })
            item("status_bar") { SwitchRow(prefs.showSystemStatusBar, R.string.pref_player_display_show_status_bar) }
            item("reduce_animation") { SwitchRow(prefs.reduceMotion, R.string.pref_player_display_reduce_player_animation) }
            item("hide_control_time") { SwitchRow(prefs.hidePlayerControlTime, R.string.pref_player_display_hide_player_control_time) }
            item("panel_opacity") {
                // Scales the fraction to a percent and truncates it with toInt. For example, 0.2f
                // gives 20% and 1f gives 100%.
                ListRow(prefs.panelOpacity, listOf(0.2f, 0.4f, 0.6f, 0.8f, 1f), R.string.pref_player_display_panel_opacity) { "${(it * 100).toInt()}%" }
            }
        }
    }
}

/** The DLNA renderers found nearby: a scan row, then one row per device, a tap connecting or disconnecting it. */
@Composable
private fun NearbyDevices() {
    val manager = koinInject<DlnaPlaybackManager>()
    // Each flow is collected as Compose state. A change in the device list, the connected device
    // or the scanning flag therefore recomposes this block.
    val devices by manager.devices.collectAsState()
    val connected by manager.connectedDevice.collectAsState()
    val scanning by manager.isScanning.collectAsState()
    val scope = rememberCoroutineScope()
    // Keyed on manager, so the same DlnaScanAction survives recomposition. It is rebuilt only if
    // Koin returns a different manager.
    val scan = remember(manager) { DlnaScanAction(manager) }
    Column {
        // Disabled while isScanning is true, so the row cannot start a second scan until the
        // manager reports the first one finished. The launched coroutine belongs to
        // rememberCoroutineScope and is cancelled when this composable leaves composition.
        Preference(
            title = { Text(stringResource(R.string.pref_nearby_devices_dlna)) },
            summary = { Text(stringResource(if (scanning) R.string.pref_nearby_devices_scanning else R.string.pref_nearby_devices_summary)) },
            enabled = !scanning,
            onClick = { scope.launch { scan(this) } },
        )
        // With no devices, a disabled placeholder row says so. The scan row above stays visible.
        if (devices.isEmpty()) {
            Preference(title = { Text(stringResource(R.string.pref_nearby_devices_empty)) }, enabled = false)
        }
        devices.forEach { device ->
            val isConnected = connected?.id == device.id
            Preference(
                title = { Text(device.friendlyName) },
                summary = if (isConnected) { { Text(stringResource(R.string.pref_nearby_devices_connected)) } } else null,
                onClick = { if (isConnected) manager.disconnect() else manager.connect(device) },
            )
        }
    }
}
