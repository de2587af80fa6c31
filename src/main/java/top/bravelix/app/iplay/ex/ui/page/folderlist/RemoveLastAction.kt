/*
 * Callback that drops the list's last element; an empty list stays unchanged.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

internal class RemoveLastAction(
    private val receiver: MutableList<Any?>
) : () -> Unit {
    override fun invoke() {
        receiver.removeLastOrNull()
    }
}
