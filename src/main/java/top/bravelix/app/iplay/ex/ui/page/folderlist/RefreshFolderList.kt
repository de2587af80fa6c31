/*
 * Suspends until the view model's refresh returns; it must be called from a coroutine.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

internal suspend fun refreshFolderList(
    viewModel: FolderListViewModel) {
    viewModel.refresh()
}
