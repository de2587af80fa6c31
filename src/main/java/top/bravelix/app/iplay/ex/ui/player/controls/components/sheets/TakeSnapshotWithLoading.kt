/*
 * Wraps a snapshot call in a loading flag so the UI can show progress. The subtitle setting is
 * read once, when the call starts.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun takeSnapshotWithLoading(
    context: Context,
    isSnapshotLoading: MutableState<Boolean>,
    includeSubtitlesInSnapshot: MutableState<Boolean>,
) {
    isSnapshotLoading.value = true
    try {
        takeSnapshot(context, includeSubtitlesInSnapshot.value)
    } finally {
        isSnapshotLoading.value = false
    }
}
