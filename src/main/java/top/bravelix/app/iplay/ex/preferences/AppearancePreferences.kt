package top.bravelix.app.iplay.ex.preferences

import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore
import top.bravelix.app.iplay.ex.ui.theme.BackdropMode
import top.bravelix.app.iplay.ex.ui.theme.DarkMode

class AppearancePreferences(store: PreferenceStore) {
    val darkMode = store.getEnum("appearance_dark_mode", DarkMode.System)
    val backdropMode = store.getEnum("appearance_backdrop_mode", BackdropMode.Pure)
    val artworkCardColors = store.getBoolean("appearance_artwork_card_colors", true)
    val randomTagColor = store.getBoolean("appearance_random_tag_color", true)
    // Pure black backgrounds in the dark theme.
    val amoledMode = store.getBoolean("appearance_amoled_mode", false)
    // Colours from the wallpaper (Android 12 and up).
    val materialYou = store.getBoolean("appearance_material_you", false)
    val unlimitedNameLines = store.getBoolean("appearance_unlimited_name_lines", false)
    val hidePlayerButtonsBackground = store.getBoolean("appearance_hide_player_buttons_background", false)

    val showHiddenFiles = store.getBoolean("appearance_show_hidden_files", false)
    val showUnplayedOldVideoLabel = store.getBoolean("appearance_show_unplayed_old_video_label", true)
    // Videos added more than this many days ago and never played get the label.
    val unplayedOldVideoDays = store.getInt("appearance_unplayed_old_video_days", 7)
}
