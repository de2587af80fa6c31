package top.bravelix.app.iplay.ex.preferences

import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.ex.cast.dlna.DlnaPlaybackLinkMode
import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore

class PlayerPreferences(store: PreferenceStore) {
    val playerKernel = store.getEnum("player_kernel", PlayerKernelType.MPV)
    val defaultSpeed = store.getFloat("player_default_speed", 1f)
    val usePreciseSeeking = store.getBoolean("player_use_precise_seeking", false)
    val includeSubtitlesInSnapshot = store.getBoolean("player_include_subtitles_in_snapshot", false)
    val playNearbyFirst = store.getBoolean("player_play_nearby_first", false)
    // The proxy passes the source's headers on to the renderer, which a direct link can't.
    val dlnaPlaybackLinkMode = store.getEnum("player_dlna_playback_link_mode", DlnaPlaybackLinkMode.Proxy)
    // Where SSDP discovery runs, for the renderer and the cast client alike; a blank interface
    // means every LAN interface (a run on one machine names "lo").
    val dlnaSsdpAddress = store.getString("player_dlna_ssdp_address", "239.255.255.250")
    val dlnaSsdpPort = store.getInt("player_dlna_ssdp_port", 1900)
    val dlnaSsdpInterface = store.getString("player_dlna_ssdp_interface", "")
}
