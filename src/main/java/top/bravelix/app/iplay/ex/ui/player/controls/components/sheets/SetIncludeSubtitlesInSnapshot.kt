/*
 * Writes the checkbox value straight to the player preference that controls whether subtitles
 * appear in snapshots.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import top.bravelix.app.iplay.ex.preferences.PlayerPreferences

internal fun setIncludeSubtitlesInSnapshot(
    playerPreferences: PlayerPreferences,
    checked: Boolean,
) {
    playerPreferences.includeSubtitlesInSnapshot.set(checked)
}
