/*
 * Turns a per-item key function into a lookup by position in the given list.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
