package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import top.bravelix.app.iplay.ex.domain.subtitle.SubdlSubtitle

/** Maps an item index to the key of the subtitle at that position. */
class SubtitleItemsKey(
    private val key: ((SubdlSubtitle) -> Any),
    private val items: List<SubdlSubtitle>
) : (Int) -> Any {
    /**
     * Index must be within items. Keys must be unique, since lazy lists reject duplicates.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
