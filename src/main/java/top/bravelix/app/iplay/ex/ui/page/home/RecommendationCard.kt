/*
 * Pairs a media item with the title, type, optional image URL and gradient colors it is drawn
 * with.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.ui.graphics.Color
import top.bravelix.app.iplay.model.MediaModel

data class RecommendationCard(
    val media: MediaModel,
    val imageUrl: String?,
    val title: String,
    val type: String,
    val gradientColors: List<Color>
)
