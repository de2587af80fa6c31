/*
 * Maps a grid index to the key that key computes for the item at that index.
 */
package top.bravelix.app.iplay.ex.ui.page.account

class ErrorContentItemsKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return key(items.get(p1))
    }
}
