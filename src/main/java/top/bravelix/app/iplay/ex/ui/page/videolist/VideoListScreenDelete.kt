/*
 * Deletes the given videos through the view model and returns its pair of counts as is.
 */
package top.bravelix.app.iplay.ex.ui.page.videolist

import top.bravelix.app.iplay.ex.domain.media.model.Video

suspend fun deleteSelectedVideos(viewModel: VideoListViewModel, list: List<Video>): Pair<Int, Int> {
  return viewModel.deleteVideos(list)
}
