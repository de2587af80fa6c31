/*
 * Maps a grid index to a content type by applying contentType to the item at that index.
 */
package top.bravelix.app.iplay.ex.ui.page.account

class ErrorContentItemsContentType(
    private val contentType: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
