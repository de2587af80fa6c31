/*
 * Pairs a hub entry's name and icon resource ids with its destination screen.
 */
package top.bravelix.app.iplay.ex.ui.page.hub

import top.bravelix.app.iplay.ex.presentation.Screen

data class PageItem (
    val name: Int,
    val icon: Int,
    val page: Screen
)
