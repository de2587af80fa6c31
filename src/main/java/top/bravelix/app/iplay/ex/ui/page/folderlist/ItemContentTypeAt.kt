/*
 * Turns a per-item content-type function into a lookup by position in a fixed list.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
