/*
 * Fetches media info for a video and writes the result into the caller's Compose state. It stores
 * the data on success or an error message on failure, and sets loading to false in both cases.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import android.content.Context
import androidx.compose.runtime.MutableState
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.utils.media.MediaInfoOps

internal suspend fun loadMediaInfo(
    context: Context,
    video: Video,
    mediaInfoData: MutableState<MediaInfoOps.MediaInfoData>,
    mediaInfoLoading: MutableState<Boolean>,
    mediaInfoError: MutableState<String?>
) {
    MediaInfoOps.getMediaInfo(context, video.uri, video.displayName)
        .onSuccess { data ->
            mediaInfoData.value = data
            mediaInfoLoading.value = false
        }
        .onFailure { e ->
            mediaInfoError.value = e.message ?: "Unknown error"
            mediaInfoLoading.value = false
        }
}
