/*
 * A function object that calls downloadFromCloud on the view model it holds.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

internal class CloudSyncDownloadFromCloud(private val viewModel: CloudSyncViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.downloadFromCloud()
    }
}
