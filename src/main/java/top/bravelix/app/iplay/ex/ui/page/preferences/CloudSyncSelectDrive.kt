/*
 * Adapts selectDrive on the view model into a (Drive) -> Unit function value for callbacks.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import top.bravelix.app.iplay.model.drive.Drive

internal class CloudSyncSelectDrive(private val viewModel: CloudSyncViewModel) : (Drive) -> Unit {
    override fun invoke(drive: Drive) {
        viewModel.selectDrive(drive)
    }
}
