/*
 * Carries the ordered list of pages offered on the hub screen.
 */
package top.bravelix.app.iplay.ex.ui.page.hub

data class HubUiState (
    val pages: List<PageItem>
)
