package top.bravelix.app.iplay.ex.ui.page.album

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A configuration for an album's grid.
 *
 * @property columns The number of columns in the grid.
 * @property cardWidth The width of a card.
 * @property aspectRatio The aspect ratio of a card.
 * @property spacing The spacing between cards.
 */
data class GridConfig(
    val columns: Int,
    val cardWidth: Dp,
    val aspectRatio: Float,
    val spacing: Dp = 8.dp,
)
