/*
 * Asks the view model to reload its videos; this returns once the reload is launched, not when it
 * finishes.
 */
package top.bravelix.app.iplay.ex.ui.page.videolist

suspend fun refreshVideos(viewModel: VideoListViewModel) {
  viewModel.refresh()
}
