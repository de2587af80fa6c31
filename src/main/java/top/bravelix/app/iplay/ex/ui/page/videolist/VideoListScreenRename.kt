/*
 * Renames one video through the view model and passes back its success or failure result.
 */
package top.bravelix.app.iplay.ex.ui.page.videolist

import top.bravelix.app.iplay.ex.domain.media.model.Video

suspend fun renameSelectedVideo(viewModel: VideoListViewModel, video: Video, name: String): Result<Unit> {
  return viewModel.renameVideo(video, name)
}
