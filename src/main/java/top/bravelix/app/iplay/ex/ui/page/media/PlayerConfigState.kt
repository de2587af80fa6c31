/*
 * Holds immutable state for a player configuration view: visibility, source config, the chosen
 * video, audio and subtitle, and loading and refresh flags.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import top.bravelix.app.iplay.view.video.PlayerSourceModel

data class PlayerConfigState(
    val isVisible: Boolean = false,
    val config: MediaSourceConfigModel? = null,
    val selectedVideo: PlayerSourceModel? = null,
    val selectedAudio: PlayerSourceModel? = null,
    val selectedSubtitle: PlayerSourceModel? = null,
    val isLoading: Boolean = false,
    val shouldRefresh: Boolean = false,
)
