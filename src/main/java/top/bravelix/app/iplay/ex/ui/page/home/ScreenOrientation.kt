/*
 * Names the two orientations a screen can take, portrait or landscape.
 */
package top.bravelix.app.iplay.ex.ui.page.home

enum class ScreenOrientation {
    Portrait,
    Landscape
}
