package top.bravelix.app.iplay.ex.ui.theme

/**
 * What the main screen paints behind its pages: nothing, the colour taken from the current artwork
 * (GlobalThemeManager.bgColor), or the artwork image itself (GlobalThemeManager.bgImage).
 */
enum class BackdropMode {
    None,
    Pure,
    Image,
}
