/*
 * Describes the navigation requests a media page can raise, with one data class per destination
 * holding the ids and titles that destination needs.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import top.bravelix.app.iplay.view.video.PlayerSourceModel

sealed class MediaNavigationEvent {
    /**
     * MediaScreenContent reads only mediaId from this event; the three track fields are not read
     * there.
     */
    data class NavigateToPlayer(
        val mediaId: String,
        val videoTrack: PlayerSourceModel?,
        val audioTrack: PlayerSourceModel?,
        val subtitleTrack: PlayerSourceModel?
    ) : MediaNavigationEvent()

    data class NavigateToActor(
        val actorId: String,
        val actorName: String
    ) : MediaNavigationEvent()

    data class NavigateToEpisode(
        val seriesId: String,
        val seasonId: String,
        val title: String
    ) : MediaNavigationEvent()

    data class NavigateToMedia(
        val mediaId: String,
        val title: String
    ) : MediaNavigationEvent()
}
