package top.bravelix.app.iplay.ex.ui.page.star

/**
 * UI state for Star page
 */
data class StarUiState(
    val starCollections: List<MediaStarModel> = emptyList(),
    val isLoading: Boolean = false,
    val hasValidSite: Boolean = false,
    val error: String? = null
)
