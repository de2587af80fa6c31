package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

/** Default per-item lambda of LazyListScope.items that always yields null. */
object SubtitleItemsDefaultKey : (Any?) -> Any? {
    /**
     * A null key makes the lazy list fall back to its default position-based key.
     */
    override fun invoke(it: Any?): Nothing? = null
}
