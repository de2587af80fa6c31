/*
 * Binds one episode to a click callback so it can be invoked with no arguments.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import top.bravelix.app.iplay.model.MediaModel

internal class EpisodeClickAction(
    private val onEpisodeClick: (MediaModel) -> Unit,
    private val episode: MediaModel,
) : () -> Unit {
    override fun invoke() {
        onEpisodeClick(episode)
    }
}
