/*
 * Wraps clearLocalOperationStatus on the view model as a no-argument function value.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

internal class CloudSyncClearLocalOperationStatus(private val viewModel: CloudSyncViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearLocalOperationStatus()
    }
}
