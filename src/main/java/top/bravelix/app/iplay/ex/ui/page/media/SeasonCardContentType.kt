/*
 * Maps a list index to the content type that the given function derives from the model there.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import top.bravelix.app.iplay.model.MediaModel

internal class SeasonCardContentType(
    private val contentType: (MediaModel) -> Any?,
    private val items: List<MediaModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
