/*
 * Always returns the same fraction, 0.3, on every call.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

internal object PortraitPreviewGuidePercent : () -> Float {
    override fun invoke(): Float = 0.3f
}
