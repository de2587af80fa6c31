/*
 * Returns the fixed value 0.3 every time it is invoked.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

object SeekbarBias: () -> Float {
    override fun invoke(): Float {
        return 0.3f
    }
}
