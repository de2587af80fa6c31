package top.bravelix.app.iplay.action

/**
 * Told when the current site changes.
 */
fun interface SiteUpdateAction {
    fun onSiteUpdate()
}
