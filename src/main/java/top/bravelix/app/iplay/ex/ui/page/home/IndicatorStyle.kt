package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Renaming a constant changes its name string, so any stored names would stop matching.
 */
enum class IndicatorStyle {
    Default,    // 默认样式
    Large,      // 大尺寸样式
    Minimal,    // 简约样式
    Prominent   // 突出样式
}
