/*
 * Ignores its argument and returns null, so no item gets its own key.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
