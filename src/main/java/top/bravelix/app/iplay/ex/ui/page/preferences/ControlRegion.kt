/*
 * Serializable enum with four region constants; kotlinx.serialization encodes each constant by its
 * name.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import kotlinx.serialization.Serializable

@Serializable
enum class ControlRegion {
    TOP_RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT,
    PORTRAIT_BOTTOM
}
