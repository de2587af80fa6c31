/*
 * Sealed set of home page navigation targets; every subclass is declared here, so a `when` over it
 * can be exhaustive, and each is a data class, so events with equal arguments compare equal.
 */
package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Navigation events of the home page
 */
sealed class HomeNavigationEvent {
    /**
     * Params default to an empty map, and map values may be null.
     */
    data class NavigateToWebPage(val params: Map<String, Any?> = emptyMap()) : HomeNavigationEvent()
    data class NavigateToMusicPage(val mediaId: String, val title: String) : HomeNavigationEvent()
    data class NavigateToSettingsPage(val params: Map<String, Any?> = emptyMap()) : HomeNavigationEvent()
    data class NavigateToMedia(
        val mediaId: String,
        val title: String,
        val mediaType: String
    ) : HomeNavigationEvent()
    data class NavigateToMusicPlayer(val mediaId: String, val title: String) : HomeNavigationEvent()
    /**
     * Type is optional and stays null when omitted.
     */
    data class NavigateToAlbum(val albumId: String, val title: String, val type: String? = null) : HomeNavigationEvent()
}
