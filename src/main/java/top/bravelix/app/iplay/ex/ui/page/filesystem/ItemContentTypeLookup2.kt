/*
 * Maps a list index to a content type by passing that index's item to the supplied function.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import top.bravelix.app.iplay.ex.domain.browser.FileSystemItem

class ItemContentTypeLookup2(
    private val contentType: (FileSystemItem) -> Any?,
    private val items: List<FileSystemItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexes the list directly, so an out-of-range index throws.
        return contentType(items[index])
    }
}
