package top.bravelix.app.iplay.ex.ui.player

import top.bravelix.app.iplay.ex.preferences.DecoderPreferences
import top.bravelix.app.iplay.ex.preferences.preference.Preference

/**
 * The picture adjustments the player applies, each with its player property and its setting.
 */
enum class VideoFilters(
    val playerProperty: String,
    val preference: (DecoderPreferences) -> Preference<Int>,
) {
    BRIGHTNESS("brightness", { it.brightnessFilter }),
    SATURATION("saturation", { it.saturationFilter }),
    CONTRAST("contrast", { it.contrastFilter }),
    GAMMA("gamma", { it.gammaFilter }),
    HUE("hue", { it.hueFilter }),
}
