package top.bravelix.app.iplay.ex.preferences

import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore

class SubtitlesPreferences(store: PreferenceStore) {
    // Comma-separated language codes, in order of preference.
    val preferredLanguages = store.getString("sub_preferred_languages", "")
    // Delays in milliseconds.
    val defaultSubDelay = store.getInt("sub_default_delay", 0)
    val defaultSecondarySubDelay = store.getInt("sub_default_secondary_delay", 0)
    val defaultSubSpeed = store.getFloat("sub_default_speed", 1f)

    // A blank font means the player's default.
    val font = store.getString("sub_font", "")
    val fontSize = store.getInt("sub_font_size", 38)
    val bold = store.getBoolean("sub_bold", false)
    val italic = store.getBoolean("sub_italic", false)
    val justification = store.getEnum("sub_justification", SubtitleJustification.Auto)
    // ARGB colors.
    val textColor = store.getInt("sub_text_color", 0xFFFFFFFF.toInt())
    val borderColor = store.getInt("sub_border_color", 0xFF000000.toInt())
    val backgroundColor = store.getInt("sub_background_color", 0x00000000)
    val borderSize = store.getInt("sub_border_size", 3)
    val borderStyle = store.getEnum("sub_border_style", SubtitleBorderStyle.OutlineAndShadow)
    val shadowOffset = store.getInt("sub_shadow_offset", 0)
    // Vertical position in percent of the screen height (100 = bottom).
    val subPos = store.getInt("sub_pos", 100)
    val subScale = store.getFloat("sub_scale", 1f)
    // Applies these styles to ASS/SSA subtitles too, over their own.
    val overrideAssSubs = store.getBoolean("sub_override_ass", false)
    // The subtitle search service (Subdl's API) and the user's key for it.
    val subdlApiUrl = store.getString("sub_subdl_api_url", "https://api.subdl.com/api/v1/subtitles")
    val subdlApiKey = store.getString("sub_subdl_api_key", "")
    // Where the search's relative download paths are fetched from.
    val subdlDownloadUrl = store.getString("sub_subdl_download_url", "https://dl.subdl.com")
}

/** [value] is the player's name for it. */
enum class SubtitleJustification(val value: String) {
    Left("left"),
    Center("center"),
    Right("right"),
    Auto("auto"),
}

/** [value] is the player's name for it. */
enum class SubtitleBorderStyle(val value: String) {
    OutlineAndShadow("outline-and-shadow"),
    OpaqueBox("opaque-box"),
}
