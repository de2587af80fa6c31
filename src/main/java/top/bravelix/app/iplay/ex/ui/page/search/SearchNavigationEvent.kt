package top.bravelix.app.iplay.ex.ui.page.search

/**
 * Search page navigation events, held in a StateFlow until the screen clears them.
 */
sealed class SearchNavigationEvent {
    data class NavigateToMedia(val mediaId: String, val title: String, val mediaType: String) : SearchNavigationEvent()
}
