/*
 * Maps a list index to the key that the given function derives from the model there.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import top.bravelix.app.iplay.model.MediaModel

internal class EpisodeCardKeyLookup(
    private val key: (MediaModel) -> Any?,
    private val items: List<MediaModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
