package top.bravelix.app.iplay.ex.ui.page.episode

/**
 * One-time navigation requests from EpisodeViewModel, handled and then cleared by the screen.
 */
sealed class EpisodeNavigationEvent {
    data class NavigateToPlayer(val episodeId: String) : EpisodeNavigationEvent()

    data object NavigateBack : EpisodeNavigationEvent()
}
