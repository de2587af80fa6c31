/*
 * Ignores its argument and returns null, giving every item the same null content type.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
