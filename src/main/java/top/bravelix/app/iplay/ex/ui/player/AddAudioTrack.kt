/*
 * Resolves a picked URI to a local path, attaches it to the player as an extra audio file, and
 * reports the outcome through a toast.
 */
package top.bravelix.app.iplay.ex.ui.player

import android.net.Uri

internal suspend fun addAudioTrack(uri: Uri, model: PlayerViewModel) {
    try {
        val path = resolveUri(uri, model.host.context)
        if (path == null) {
            model.showToast("Failed to load audio file: Invalid URI")
            return
        }
        // If there is no player, the call is skipped, but the success toast still shows.
        model.player?.addAudioFile(path, true)
        model.showToast("Audio track added")
    } catch (e: Throwable) {
        model.showToast("Failed to load audio: ${e.message}")
        log.error("Error adding audio", e)
    }
}
