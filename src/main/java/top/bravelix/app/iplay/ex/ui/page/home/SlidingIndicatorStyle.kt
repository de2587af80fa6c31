/*
 * Three named style choices for a sliding indicator: default, large and compact.
 */
package top.bravelix.app.iplay.ex.ui.page.home

enum class SlidingIndicatorStyle {
    Default,
    Large,
    Compact,
}
