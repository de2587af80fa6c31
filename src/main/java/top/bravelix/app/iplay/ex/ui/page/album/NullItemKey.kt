package top.bravelix.app.iplay.ex.ui.page.album

/**
 * Item lambda for [LazyGridScope.items] that returns null for every item.
 */
internal object NullItemKey : (Any?) -> Nothing? {
    /**
     * Gives the same null result for every item, whatever its type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
