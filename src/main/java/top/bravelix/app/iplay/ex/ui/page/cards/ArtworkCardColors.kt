/*
 * Holds the container, primary and secondary text colours that a card is drawn with.
 */
package top.bravelix.app.iplay.ex.ui.page.cards

import androidx.compose.ui.graphics.Color

data class ArtworkCardColors(
    val containerColor: Color,
    val primaryTextColor: Color,
    val secondaryTextColor: Color
)
