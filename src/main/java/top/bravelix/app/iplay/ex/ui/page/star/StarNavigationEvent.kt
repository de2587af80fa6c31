/*
 * Sealed set of navigation targets the Star page view model emits, each carrying the ids and title
 * its destination needs.
 */
package top.bravelix.app.iplay.ex.ui.page.star

/**
 * Star page navigation events
 */
sealed class StarNavigationEvent {
    data class NavigateToMedia(val mediaId: String, val title: String) : StarNavigationEvent()
    data class NavigateToEpisode(val seriesId: String, val seasonId: String, val title: String) : StarNavigationEvent()
    data class NavigateToAlbum(val albumId: String, val title: String, val type: String) : StarNavigationEvent()
}
