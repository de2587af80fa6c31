package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Swipe direction
 */
private enum class GestureDirection {
    /**
     * Private, so this enum is visible only within this file.
     */
    Horizontal,  // Left or right swipe
    Vertical     // Up or down swipe
}
