/*
 * Enumerates three carousel item variants: Full, Compact and Demo.
 */
package top.bravelix.app.iplay.ex.ui.page.home

// 轮播项变体
enum class CarouselItemVariant {
    Full,
    Compact,
    Demo
}
