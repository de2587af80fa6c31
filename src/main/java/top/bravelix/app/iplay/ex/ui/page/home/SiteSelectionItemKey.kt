/*
 * Maps a list index to an item key by applying the key function to that site.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.model.SiteModel

internal class SiteSelectionItemKey(
    private val key: (SiteModel) -> Any,
    private val items: List<SiteModel>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
