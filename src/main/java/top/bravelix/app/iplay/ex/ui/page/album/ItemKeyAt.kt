/*
 * Maps a grid index to a key by passing items[index] to the key function.
 */
package top.bravelix.app.iplay.ex.ui.page.album

/** Key lambda for [LazyGridScope.items]. */
internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
