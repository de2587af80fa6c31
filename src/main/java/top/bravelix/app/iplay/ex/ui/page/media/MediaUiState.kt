/*
 * Immutable snapshot of the media page. The detail, seasons and similar areas each have their own
 * loading flag and error text, so each area can load or fail without touching the other areas'
 * fields.
 */
package top.bravelix.app.iplay.ex.ui.page.media

import top.bravelix.app.iplay.model.MediaModel

data class MediaUiState(
    val media: MediaModel? = null,
    val detailMedia: MediaModel? = null,
    val seasons: List<MediaModel> = emptyList(),
    val similar: List<MediaModel> = emptyList(),
    val episodesMap: Map<String, List<MediaModel>> = emptyMap(),
    val selectedBackdropIndex: Int = 0,
    val isLoading: Boolean = false,
    val seasonsLoading: Boolean = false,
    val similarLoading: Boolean = false,
    val isFavorite: Boolean = false,
    val error: String? = null,
    val seasonsError: String? = null,
    val similarError: String? = null
)
