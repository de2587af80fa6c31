/*
 * A function object that drops the list's last element and does nothing when the list is empty.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

internal class CloudSyncRemoveLastOrNull(private val list: MutableList<Any?>) : () -> Unit {
    override fun invoke() {
        list.removeLastOrNull()
    }
}
