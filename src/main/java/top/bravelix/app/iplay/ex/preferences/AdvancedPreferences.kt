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
}
