package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Swipe direction
 */
internal enum class GestureDirection {
    /**
     * Internal, so CarouselGestureModifier can use it.
     */
    Horizontal,  // Left or right swipe
    Vertical     // Up or down swipe
}
