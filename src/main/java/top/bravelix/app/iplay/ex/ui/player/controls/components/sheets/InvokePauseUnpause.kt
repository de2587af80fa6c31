/*
 * Runs the given pause/unpause callback once, immediately and on the caller's thread.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

internal fun invokePauseUnpause(onPauseUnpause: () -> Unit) {
    onPauseUnpause()
}
