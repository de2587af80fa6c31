/*
 * A function object that calls refreshDrives on the view model it holds.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

internal class CloudSyncRefreshDrives(private val viewModel: CloudSyncViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshDrives()
    }
}
