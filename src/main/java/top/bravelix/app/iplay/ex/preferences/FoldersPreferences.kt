package top.bravelix.app.iplay.ex.preferences

import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore

class FoldersPreferences(store: PreferenceStore) {
    // Paths of the folders left out of the video folder list.
    val blacklistedFolders = store.getStringSet("folders_blacklisted", emptySet())
}
