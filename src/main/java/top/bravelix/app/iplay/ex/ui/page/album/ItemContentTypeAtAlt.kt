/*
 * Adapts an item-based content-type function to index-based calls over the held list.
 */
package top.bravelix.app.iplay.ex.ui.page.album

/** Content-type lambda for [LazyGridScope.items]. */
internal class ItemContentTypeAtAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
