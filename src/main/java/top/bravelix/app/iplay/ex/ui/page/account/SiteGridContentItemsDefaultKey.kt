/*
 * Key function that ignores its argument and returns null for every item.
 */
package top.bravelix.app.iplay.ex.ui.page.account

object SiteGridContentItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
