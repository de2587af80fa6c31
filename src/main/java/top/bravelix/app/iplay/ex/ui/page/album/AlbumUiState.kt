/*
 * Models the album page's states as a closed set: loading, empty, an error message, or a loaded
 * media list with its sort order and refresh and paging flags.
 */
package top.bravelix.app.iplay.ex.ui.page.album

import top.bravelix.app.iplay.common.type.SortType
import top.bravelix.app.iplay.model.MediaModel

sealed class AlbumUiState {
    object Loading : AlbumUiState()

    data class Success(
        val medias: List<MediaModel>,
        val sortType: SortType = SortType.Name,
        val isRefreshing: Boolean = false,
        val isLoadingMore: Boolean = false,
        val hasMore: Boolean = false,
    ) : AlbumUiState()

    object Empty : AlbumUiState()

    /**
     * An error can also carry a media list next to its message, which is empty unless one is
     * given.
     */
    data class Error(
        val message: String,
        val medias: List<MediaModel> = emptyList(),
    ) : AlbumUiState()
}
