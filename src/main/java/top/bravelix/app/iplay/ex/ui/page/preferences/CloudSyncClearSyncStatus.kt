/*
 * A function object that calls clearSyncStatus on the view model it holds.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

internal class CloudSyncClearSyncStatus(private val viewModel: CloudSyncViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearSyncStatus()
    }
}
