/*
 * Names the five carousel layout variants that callers choose between.
 */
package top.bravelix.app.iplay.ex.ui.page.home

enum class CarouselVariant {
    Auto,
    Full,
    Compact,
    TV,
    Demo
}
