/*
 * Groups a list of media models under one name and one media type.
 */
package top.bravelix.app.iplay.ex.ui.page.star

import top.bravelix.app.iplay.common.type.MediaType
import top.bravelix.app.iplay.model.MediaModel

data class MediaStarModel(
    val name: String,
    val type: MediaType,
    val medias: List<MediaModel>,
)
