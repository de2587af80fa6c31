/*
 * Fills the activity's state holders for one file. It first fetches the structured MediaInfoOps
 * data and stops with an error if that fails. It then generates the text that is displayed and
 * used by copy and share. Every path that returns or throws an Exception clears isLoading.
 */
package top.bravelix.app.iplay.ex.ui.mediainfo

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import top.bravelix.app.iplay.ex.utils.media.MediaInfoOps

internal suspend fun MediaInfoActivity.loadMediaInfo(
    context: Context,
    uri: Uri,
    fileName: MutableState<String>,
    mediaInfo: MutableState<MediaInfoOps.MediaInfoData?>,
    textContent: MutableState<String?>,
    fullMediaInfoText: MutableState<String>,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>
) {
    try {
        // Get full MediaInfo data
        val mediaInfoResult = MediaInfoOps.getMediaInfo(context, uri, fileName.value)

        // The return inside getOrElse leaves loadMediaInfo itself, so no text output is attempted.
        val mediaInfoData = mediaInfoResult.getOrElse { e ->
            error.value = e.message ?: "Failed to load media information"
            isLoading.value = false
            return
        }

        mediaInfo.value = mediaInfoData

        // Also generate text output for export
        val textResult = MediaInfoOps.generateTextOutput(context, uri, fileName.value)
        // A failed text result is dropped without an error, and textContent stays null, so the
        // copy and share buttons stay hidden.
        if (textResult.isSuccess) {
            val text = textResult.getOrThrow()
            textContent.value = text
            fullMediaInfoText.value = text
        }

        isLoading.value = false
    } catch (e: Exception) {
        error.value = e.message ?: "Unknown error"
        isLoading.value = false
    }
}
