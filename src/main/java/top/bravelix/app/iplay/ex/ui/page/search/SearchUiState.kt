/*
 * Immutable snapshot of the search page, holding the keyword, suggestion and result lists, loading
 * and paging flags, and an optional error; its defaults describe an empty page with suggestions
 * shown.
 */
package top.bravelix.app.iplay.ex.ui.page.search

import top.bravelix.app.iplay.model.MediaModel

data class SearchUiState(
    val keyword: String = "",
    val suggestions: List<MediaModel> = emptyList(),
    val searchResults: List<MediaModel> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val isSuggestionVisible: Boolean = true,
    val hasValidSite: Boolean = false,
    val error: String? = null
)
