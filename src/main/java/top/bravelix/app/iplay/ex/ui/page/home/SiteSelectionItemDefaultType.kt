/*
 * Content-type function that gives every site the same null content type.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.model.SiteModel

internal object SiteSelectionItemDefaultType : (SiteModel) -> Any? {
    override fun invoke(p1: SiteModel): Any? {
        return null
    }
}
