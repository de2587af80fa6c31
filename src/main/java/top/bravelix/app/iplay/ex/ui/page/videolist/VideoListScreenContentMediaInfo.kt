/*
 * Fetches media details for one video into Compose states the caller holds. On success it stores
 * the data, and on failure it stores a message. It clears the loading flag in both cases but never
 * sets it to true.
 */
package top.bravelix.app.iplay.ex.ui.page.videolist

import android.content.Context

import androidx.compose.runtime.MutableState

import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.utils.media.MediaInfoOps

suspend fun loadMediaInfo(
  context: Context,
  video: Video,
  mediaInfoData: MutableState<MediaInfoOps.MediaInfoData?>,
  mediaInfoLoading: MutableState<Boolean>,
  mediaInfoError: MutableState<String?>,
) {
  val result = MediaInfoOps.getMediaInfo(context, video.uri, video.displayName)
  result.onSuccess {
    mediaInfoData.value = it
    mediaInfoLoading.value = false
  }
  result.onFailure {
    // A failure without a message still leaves a non-null error text.
    mediaInfoError.value = it.message ?: "Unknown error"
    mediaInfoLoading.value = false
  }
}
