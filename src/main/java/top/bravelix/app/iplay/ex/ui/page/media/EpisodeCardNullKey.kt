/*
 * Ignores its argument and always returns null, whatever value is passed.
 */
package top.bravelix.app.iplay.ex.ui.page.media

internal object EpisodeCardNullKey : (Any) -> Nothing? {
    override fun invoke(value: Any): Nothing? = null
}
