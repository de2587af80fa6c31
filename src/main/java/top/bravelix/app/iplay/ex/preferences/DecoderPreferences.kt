/*
 * Declares the video decoding and rendering settings and the picture filter levels, each a typed
 * Preference read from the shared store under its own key.
 */
package top.bravelix.app.iplay.ex.preferences

import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore
import top.bravelix.app.iplay.ex.ui.player.Debanding

class DecoderPreferences(store: PreferenceStore) {
    val tryHWDecoding = store.getBoolean("decoder_try_hw_decoding", true)
    val gpuNext = store.getBoolean("decoder_gpu_next", false)
    val useYUV420P = store.getBoolean("decoder_use_yuv420p", false)
    /**
     * Stored as the constant's name; an unknown stored name reads as Debanding.None.
     */
    val debanding = store.getEnum("decoder_debanding", Debanding.None)

    // Video filters, -100..100 with 0 leaving the picture unchanged.
    val brightnessFilter = store.getInt("filter_brightness", 0)
    val saturationFilter = store.getInt("filter_saturation", 0)
    val contrastFilter = store.getInt("filter_contrast", 0)
    val gammaFilter = store.getInt("filter_gamma", 0)
    val hueFilter = store.getInt("filter_hue", 0)
}
