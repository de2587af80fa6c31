/*
 * Thin suspend wrapper that asks the view model to refresh.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

suspend fun refreshFileSystemBrowser(viewModel: FileSystemBrowserViewModel) {
    viewModel.refresh()
}
