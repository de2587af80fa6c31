/*
 * Binds one season to a click callback so it can be invoked with no arguments.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import top.bravelix.app.iplay.model.MediaModel

internal class SeasonClickAction(
    private val onEpisodeClick: (MediaModel) -> Unit,
    private val season: MediaModel,
) : () -> Unit {
    override fun invoke() {
        onEpisodeClick(season)
    }
}
