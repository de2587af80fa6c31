/*
 * Runs the pending copy or move of the selected videos into destinationPath, chosen by the current
 * value of operationType; when it holds no operation, nothing happens, and the state is only read,
 * never cleared.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import android.content.Context
import androidx.compose.runtime.MutableState
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.utils.media.CopyPasteOps

suspend fun copyOrMoveSelectedVideos(
    operationType: MutableState<CopyPasteOps.OperationType?>,
    context: Context,
    selectedVideos: List<Video>,
    destinationPath: String
) {
    when (operationType.value) {
        is CopyPasteOps.OperationType.Copy -> CopyPasteOps.copyFiles(context, selectedVideos, destinationPath)
        is CopyPasteOps.OperationType.Move -> CopyPasteOps.moveFiles(context, selectedVideos, destinationPath)
        else -> Unit
    }
}
