/*
 * Maps a list index to a content type by applying the content-type function to that site.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.model.SiteModel

internal class SiteSelectionItemType(
    private val contentType: (SiteModel) -> Any?,
    private val items: List<SiteModel>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
