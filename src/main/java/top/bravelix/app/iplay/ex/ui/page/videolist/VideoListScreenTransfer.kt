/*
 * Copies or moves the given videos to a destination path, depending on the operation type in a
 * Compose state. That state is read once, when the call runs; if it is null or of another type,
 * nothing is transferred.
 */
package top.bravelix.app.iplay.ex.ui.page.videolist

import android.content.Context

import androidx.compose.runtime.MutableState

import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.utils.media.CopyPasteOps

suspend fun transferVideos(
  operationType: MutableState<CopyPasteOps.OperationType?>,
  context: Context,
  selectedVideos: List<Video>,
  destinationPath: String,
) {
  when (operationType.value) {
    is CopyPasteOps.OperationType.Copy -> {
      CopyPasteOps.copyFiles(context, selectedVideos, destinationPath)
    }
    is CopyPasteOps.OperationType.Move -> {
      CopyPasteOps.moveFiles(context, selectedVideos, destinationPath)
    }
    else -> {}
  }
}
