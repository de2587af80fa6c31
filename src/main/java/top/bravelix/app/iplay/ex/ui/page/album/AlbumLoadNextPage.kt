package top.bravelix.app.iplay.ex.ui.page.album

/** Forwards an item index to [AlbumViewModel.loadNextPageIfNeeded]. */
internal class AlbumLoadNextPage(
    private val viewModel: AlbumViewModel,
) : (Int) -> Unit {
    /**
     * Passes the index on unchanged; no filtering happens at this step.
     */
    override fun invoke(lastVisible: Int) {
        viewModel.loadNextPageIfNeeded(lastVisible)
    }
}
