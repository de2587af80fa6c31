package top.bravelix.app.iplay.ex.preferences

import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore

class AdvancedPreferences(store: PreferenceStore) {
    // Name of the key-value storage handed to IKVStorageFactory ("sqlite" or "mmkv").
    val kvImpl = store.getString("advanced_kv_impl", "sqlite")
    val verboseLogging = store.getBoolean("advanced_verbose_logging", false)
    val turnOnAutoUpgrade = store.getBoolean("advanced_turn_on_auto_upgrade", false)
    // Where the update check reads the latest release; blank: no update source.
    val updateUrl = store.getString("advanced_update_url", "")
    // The 189 cloud's web site and its login box (Cloud189Api); a run points them at a stand-in.
    val cloud189Url = store.getString("advanced_cloud189_url", "https://cloud.189.cn")
    val cloud189LoginUrl = store.getString("advanced_cloud189_login_url", "https://open.e.189.cn")
}
