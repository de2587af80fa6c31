package top.bravelix.app.iplay.ex.ui.page.episode

import top.bravelix.app.iplay.model.MediaModel

/**
 * UI state for Episode screen
 */
data class EpisodeUiState(
    val episodes: List<MediaModel> = emptyList(),
    val seasonInfo: MediaModel? = null,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isFavorite: Boolean = false,
    val error: String? = null,
    val isEmpty: Boolean = false,
) {
    /**
     * Check if there are any episodes
     */
    val hasEpisodes: Boolean
        get() = episodes.isNotEmpty()
    
    /**
     * Check if we should show empty state
     */
    val showEmptyState: Boolean
        get() = !isLoading && isEmpty && error == null
    
    /**
     * Check if we should show error state
     */
    val showErrorState: Boolean
        get() = error != null && episodes.isEmpty()
    
    /**
     * Check if we should show content
     */
    val showContent: Boolean
        get() = episodes.isNotEmpty()
}
