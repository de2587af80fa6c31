/*
 * A function object that calls uploadToCloud on the view model it holds.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

internal class CloudSyncUploadToCloud(private val viewModel: CloudSyncViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.uploadToCloud()
    }
}
