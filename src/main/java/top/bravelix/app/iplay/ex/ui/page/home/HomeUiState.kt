/*
 * Holds the home screen's immutable state. Every field defaults to empty, false or null, so
 * HomeUiState() is the blank, not-loaded state.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.api.emby.EmbyModel
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel

data class HomeUiState(
    val albumCollections: List<EmbyModel.EmbyAlbumMediaModel<MediaModel>> = emptyList(),
    val recommendationMedias: List<MediaModel> = emptyList(),
    val isLoading: Boolean = false,
    val hasValidSite: Boolean = false,
    val currentSite: SiteModel? = null,
    val error: String? = null
)
