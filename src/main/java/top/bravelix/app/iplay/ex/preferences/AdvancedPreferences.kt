package top.bravelix.app.iplay.ex.preferences

import top.bravelix.app.iplay.api.pagesource.PageSourceJavaScriptEngine
import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore

class AdvancedPreferences(store: PreferenceStore) {
    // Name of the key-value storage handed to IKVStorageFactory ("sqlite" or "mmkv").
    val kvImpl = store.getString("advanced_kv_impl", "sqlite")
    val verboseLogging = store.getBoolean("advanced_verbose_logging", false)
    val turnOnAutoUpgrade = store.getBoolean("advanced_turn_on_auto_upgrade", false)
    // Where the update check reads the latest release; blank: no update source.
    val updateUrl = store.getString("advanced_update_url", "")
    // The engine PageSource scripts run in; read each time a script's runtime opens.
    val pageSourceJsEngine = store.getEnum("advanced_page_source_js_engine", PageSourceJavaScriptEngine.AUTO)
    // Where item ratings are read (SiteStore.getRating).
    val ratingUrl = store.getString("advanced_rating_url", "https://rating.example")

    // Document-tree URI of the folder mpv.conf and input.conf are read from; blank: none chosen.
    val mpvConfStorageUri = store.getString("advanced_mpv_conf_storage_uri", "")
    // The player's config files; the settings screen writes them into the player's config dir.
    val mpvConf = store.getString("advanced_mpv_conf", "")
    val inputConf = store.getString("advanced_input_conf", "")
    // The 189 cloud's web site and its login box (Cloud189Api); a run points them at a stand-in.
    val cloud189Url = store.getString("advanced_cloud189_url", "https://cloud.189.cn")
    val cloud189LoginUrl = store.getString("advanced_cloud189_login_url", "https://open.e.189.cn")
}
