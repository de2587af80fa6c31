package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import top.bravelix.app.iplay.ex.domain.subtitle.SubdlSubtitle

/** Maps an item index to the content type of the subtitle at that position. */
class SubtitleItemsContentType(
    private val contentType: ((SubdlSubtitle) -> Any?),
    private val items: List<SubdlSubtitle>
) : (Int) -> Any? {
    /**
     * Items sharing a content type may reuse each other's compositions. Null is a valid type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
