package top.bravelix.app.iplay.ex.preferences

import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore

class AudioPreferences(store: PreferenceStore) {
    // Comma-separated language codes, in order of preference.
    val preferredLanguages = store.getString("audio_preferred_languages", "")
    // Milliseconds.
    val defaultAudioDelay = store.getInt("audio_default_delay", 0)
    val audioPitchCorrection = store.getBoolean("audio_pitch_correction", true)
    // Percent above 100 the volume may go.
    val volumeBoostCap = store.getInt("audio_volume_boost_cap", 30)
    val audioChannels = store.getEnum("audio_channels", AudioChannels.AutoSafe)
}

/** [property] is the player's option that gets [value]. */
enum class AudioChannels(val property: String, val value: String) {
    Auto("audio-channels", "auto"),
    AutoSafe("audio-channels", "auto-safe"),
    Mono("audio-channels", "mono"),
    Stereo("audio-channels", "stereo"),
    // Swaps the left and right channels.
    ReverseStereo("af", "pan=[stereo|c0=c1|c1=c0]"),
}
