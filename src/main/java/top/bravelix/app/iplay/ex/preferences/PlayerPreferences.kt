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

    val orientation = store.getEnum("player_orientation", PlayerOrientation.Video)
    val savePositionOnQuit = store.getBoolean("player_save_position_on_quit", true)
    val closeAfterEof = store.getBoolean("player_close_after_eof", false)
    // Plays the folder's other videos after the current one.
    val playlistMode = store.getBoolean("player_playlist_mode", false)
    val rememberBrightness = store.getBoolean("player_remember_brightness", false)
    // The brightness last set by the gesture (0..1), restored when rememberBrightness is on; -1 is none yet.
    val savedBrightness = store.getFloat("player_saved_brightness", -1f)

    val horizontalSeekGesture = store.getBoolean("player_gesture_seek", true)
    val showSeekBarWhenSeeking = store.getBoolean("player_show_seekbar_when_seeking", true)
    val showDoubleTapOvals = store.getBoolean("player_show_double_tap_ovals", true)
    val showSeekTimeWhileSeeking = store.getBoolean("player_show_seek_time", true)
    val useWavySeekbar = store.getBoolean("player_wavy_seekbar", true)

    val brightnessGesture = store.getBoolean("player_gesture_brightness", true)
    val volumeGesture = store.getBoolean("player_gesture_volume", true)
    val pinchToZoomGesture = store.getBoolean("player_gesture_pinch_to_zoom", true)
    // Speed while the player is held down; 0 turns the long press off.
    val holdForMultipleSpeed = store.getFloat("player_hold_for_multiple_speed", 2f)

    val allowGesturesInPanels = store.getBoolean("player_allow_gestures_in_panels", false)
    val displayVolumeAsPercentage = store.getBoolean("player_volume_as_percentage", true)
    val swapVolumeAndBrightness = store.getBoolean("player_swap_volume_brightness", false)
    val showLoadingCircle = store.getBoolean("player_show_loading_circle", true)

    val showSystemStatusBar = store.getBoolean("player_show_status_bar", false)
    val reduceMotion = store.getBoolean("player_reduce_animation", false)
    val hidePlayerControlTime = store.getBoolean("player_hide_control_time", false)
    // Opacity of the panels and sheets over the video, 0..1.
    val panelOpacity = store.getFloat("player_panel_opacity", 0.6f)

    // The buttons of each region of the controls, in order (the control layout editor sets them).
    val topRightButtons = store.getEnumList(
        "player_buttons_top_right",
        listOf(PlayerButton.PLAYBACK_SPEED, PlayerButton.DECODER, PlayerButton.MORE_OPTIONS),
    )
    val bottomRightButtons = store.getEnumList(
        "player_buttons_bottom_right",
        listOf(PlayerButton.FRAME_NAVIGATION, PlayerButton.SNAPSHOT, PlayerButton.ASPECT_RATIO),
    )
    val bottomLeftButtons = store.getEnumList(
        "player_buttons_bottom_left",
        listOf(PlayerButton.LOCK_CONTROLS, PlayerButton.SCREEN_ROTATION, PlayerButton.AUDIO_TRACK, PlayerButton.SUBTITLES),
    )
    val portraitBottomButtons = store.getEnumList(
        "player_buttons_portrait_bottom",
        listOf(PlayerButton.LOCK_CONTROLS, PlayerButton.AUDIO_TRACK, PlayerButton.SUBTITLES, PlayerButton.PLAYBACK_SPEED, PlayerButton.ASPECT_RATIO),
    )
}

/** How the player turns the screen; [Video] follows the video's own shape. */
enum class PlayerOrientation {
    Free,
    Video,
    Portrait,
    ReversePortrait,
    SensorPortrait,
    Landscape,
    ReverseLandscape,
    SensorLandscape,
}
