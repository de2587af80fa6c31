/*
 * A key function that returns null for every item, whatever its argument.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?) = null
}
