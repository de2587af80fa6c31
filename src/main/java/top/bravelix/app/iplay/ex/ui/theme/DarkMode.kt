package top.bravelix.app.iplay.ex.ui.theme

/** System follows the device's dark theme setting. */
enum class DarkMode {
    Dark,
    Light,
    System,
}
